/*
 * Base of every diagram element. It keeps a virtual position (the box spans from position.y down
 * to position.y minus the height), the matching center, a size taken from the subclass image, plus
 * a name, a comment and status flags. Screen coordinates come from the shared CoordCalc via
 * virt2real, written into reused Point fields, so a returned projection is overwritten by the next
 * call. drawEntity paints the image, at most one status badge and the centred name. Equality and
 * hashing use only the name, while subclasses supply the type, image, second post-it line and
 * route capabilities.
 */
package eu.belbetra.tools.flow.objects.entities;

import eu.belbetra.libs.abclibs.exceptions.ABCLibException;
import eu.belbetra.tools.flow.objects.EntitySet;
import eu.belbetra.tools.flow.rpc.RPCFlowClient;
import eu.belbetra.tools.flow.utils.CoordCalc;
import eu.belbetra.tools.flow.utils.GraphUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public abstract class Entity {
	/**
	 * These images are loaded once, when the class is first used, and are shared by all entities.
	 */
	protected static BufferedImage NOT_WORKING = GraphUtils.loadImg("/images/Problem.png");
	protected static BufferedImage COMMENT = GraphUtils.loadImg("/images/Comment.png");
	protected static BufferedImage DIRTY = GraphUtils.loadImg("/images/reload.png");
	protected static BufferedImage SHADOW = GraphUtils.loadImg("/images/DropShadow.png");
	public static enum Type {
		PROCESSOR("p"), DB_POOL("d"), LABEL("l");

		public final String typeId;

		private Type(String typeId) { this.typeId = typeId; }
	};

	/**
	 * Both singletons are read when Entity is first loaded, so they must already exist at that
	 * point.
	 */
	protected static final CoordCalc ccalc = CoordCalc.instance;
	protected static final EntitySet entities = EntitySet.instance;

	private final Point position = new Point();
	private final Point center = new Point();

	protected final Point projection = new Point();
	protected final Point projCenter = new Point();
	
	private final Dimension dimension;

	private String name;

	private String comment;

	
	private boolean functioning = true;
	private boolean dirty = false;

	/**
	 * getImage is called here before any subclass field has been assigned. Label returns null, so
	 * its dimension starts at 0x0.
	 */
	public Entity(Point pos, String name) {
		if (getImage() != null) {
			dimension = new Dimension(getImage().getWidth(), getImage().getHeight());
		}
		else {
			dimension = new Dimension();
		}
		if (pos != null) {		
			setPosition(pos);
		}
		this.name = name;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// A null obj or a non-Entity returns false.
		if (obj == null)
			return false;
		try {
			// A failed cast means a non-Entity and gives false. Two entities of different
			// subclasses with the same name compare equal.
			return name.equals(((Entity)obj).name);
		}
		catch (ClassCastException e) {
			return false;
		}
	}

	public abstract Type getType();

	public Point getPosition() {
		return position;
	}

	public Point getCenter() {
		return center;
	}

	public Point getProjection() {
		// Recomputes on every call into the shared projection Point, which callers must not keep.
		ccalc.virt2real(position, projection);
		return projection;
	}

	public Point getProjCenter() {
		ccalc.virt2real(center, projCenter);
		return projCenter;
	}

	public void setPosition(Point pos) {
		// The center lies half a size right of and below the top-left, e.g. position (100,200) and
		// size 40x30 give center (120,185).
		position.setLocation(pos);
		center.x = position.x + dimension.width/2;
		center.y = position.y - dimension.height/2;
	}

	public void offsetPosition(int x, int y) {
		position.x += x;
		// The y delta is subtracted because the virtual box extends toward smaller y, so the same
		// delta moves position and center together.
		position.y -= y;
		center.x += x;
		center.y -= y;
	}
	
	public void commitPosition() {
		EntitySet.instance.hasMoved();
	}

	public Dimension getDimension() {
		return dimension;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		// Zero marks the name width as unmeasured, so drawEntity re-measures the new name on the
		// next paint.
		nameOffsetX = 0;
	}

	public final boolean isFunctioning() {
		return functioning;
	}

	public final boolean isDirty() {
		return dirty;
	}

	
	public final void setFunctioning(boolean functioning) {
		this.functioning = functioning;
	}
	
	public final void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	
	public String getComment() {
		return comment;
	}

	public void setComment(String comment, boolean persist) throws ABCLibException {
		this.comment = comment;
		if (persist) {
			RPCFlowClient.instance.setComment(name, comment);
		}
	}
	
	public String getFirstPostItLine() {		
		return getName();
	}
	
	public abstract String getSecondPostItLine();
	
	public boolean isInside(Point point) {
		// The inequalities are strict, so a point exactly on the border counts as outside.
		return point.x > position.x && point.y < position.y && point.x < position.x+getDimension().width && point.y > position.y-getDimension().height;
	}

	public abstract BufferedImage getImage();

	/**
	 * Zero means "not yet measured", so a name whose centred offset is exactly 0 is re-measured on
	 * every draw.
	 */
	private int nameOffsetX = 0;
	private int nameOffsetY = 0;
	
	public void drawEntity(Graphics2D g2, boolean selected) {
		ccalc.virt2real(position, projection);

		g2.setColor(Color.BLACK);
		if (selected) {
			// When selected, a drop shadow is drawn and the image is shifted 3 pixels up and left
			// over it.
			g2.drawImage(SHADOW, projection.x, projection.y+3, null);
			g2.drawImage(getImage(), projection.x-3, projection.y-3, null);
		}
		else {  
			g2.drawImage(getImage(), projection.x, projection.y, null);
		}

		
		boolean drawWarning = !isFunctioning();
		// For on/off entities the warning shows only while switched on, so a stopped entity is not
		// flagged as failing.
		if (this instanceof OnOffEntity) {
			drawWarning &= ((OnOffEntity) this).isOn();
		}
		
		// Only one badge is drawn, in this order of priority: the not-working warning, then dirty
		// (processors only), then the comment badge.
		if (drawWarning) {
			g2.drawImage(NOT_WORKING, projection.x - NOT_WORKING.getWidth() / 2 + getImage().getWidth(), projection.y - NOT_WORKING.getHeight() / 2, null);
		}
		else if (this.getType() == Type.PROCESSOR && isDirty()) {
			g2.drawImage(DIRTY, projection.x + getImage().getWidth() - 6, projection.y - COMMENT.getHeight() + 6, null);
		}
		else if (comment != null && comment.length() > 0) {
			g2.drawImage(COMMENT, projection.x + getImage().getWidth() - 5, projection.y - COMMENT.getHeight() + 5, null);
		}
		if (nameOffsetX == 0) {
			int adv = GraphUtils.getNormalFontMetrics().stringWidth(name);
			// Centres the name under the image, e.g. a width of 48 and a 80 px name give 24 - 40 =
			// -16, so the name overhangs both sides.
			nameOffsetX = getDimension().width / 2 - adv / 2;
			nameOffsetY = getDimension().height + 15;		
		}
		g2.setFont(GraphUtils.getNormalFont());
		g2.drawString(name, projection.x + nameOffsetX, projection.y + nameOffsetY);
		
		g2.setColor(Color.BLACK);
	}

	public Rectangle getOuterLimits() {
		// labels have a constant, desired size
		if (Type.LABEL == this.getType()) {		
			return new Rectangle(getPosition().x, getPosition().y, getDimension().width, getDimension().height);
		}
		
		// A negative name offset widens the rectangle to both sides, e.g. -16 moves x left by 16
		// and adds 32 to w. The extra 15 in height leaves room for the name.
		int x = getPosition().x;
		if (nameOffsetX < 0) {
			x += nameOffsetX;
		}
		int y = getPosition().y;
		int w = getDimension().width;
		if (nameOffsetX < 0) {
			w += -2*nameOffsetX;
		}	
		int h = getDimension().height + 15;
		return new Rectangle(x,y,w,h);
	}
		
	public abstract boolean canReceiveRoutes();

	public abstract boolean canHostArrows();

	public abstract boolean canAddRoutes();
}
