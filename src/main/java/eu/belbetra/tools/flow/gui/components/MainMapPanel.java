package eu.belbetra.tools.flow.gui.components;

import eu.belbetra.libs.abclibs.exceptions.ABCLibException;
import eu.belbetra.tools.flow.Flow;
import eu.belbetra.tools.flow.gui.CanvasCompanion;
import eu.belbetra.tools.flow.objects.EntitySet;
import eu.belbetra.tools.flow.objects.entities.Entity;
import eu.belbetra.tools.flow.objects.entities.Processor;
import eu.belbetra.tools.flow.rpc.RPCFlowClient;
import eu.belbetra.tools.flow.utils.CoordCalc;
import eu.belbetra.tools.flow.utils.GraphUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPanel;

/** 
 * MainMapPanel holds the zone of the GUI acting as a canvas for 
 * displaying entities.
 */
public class MainMapPanel extends JPanel {

	private static final long serialVersionUID = -3730975729973314325L;

	/** The fixed gap between each grid lines on the canvas. */
	public static final int GRID_SPACING = 25;

	/** The color used to draw the grid. */
	private static final Color GRID_COLOR = Color.decode("#EEEEEE");

	/** The background color of the selection rectangle. */
	private static final Color SEL_RECT_BG_COLOR = new Color(68, 188, 239, 32);

	/** The foreground (border) color of the selection rectangle. */
	private static final Color SEL_RECT_FG_COLOR = new Color(68, 188, 239);

	/** The coordinate calculator singleton. */
	private static final CoordCalc ccalc = CoordCalc.instance;

	/** The entity set singleton. */
	private static final EntitySet entities = EntitySet.instance;

	/** A temporary point. */
	private final Point point;

	/** The name and version of the application as displayed on-screen. */
	private final String nameAndVersion;

	/** The position on this canvas on which the y-axis should be projected. */
	private final Point originProjection;

	/** The point where an on-screen route building is started. */
	private final Point tmpRouteStart;

	/** The point where an on-screen route building ends. */
	private final Point tmpRouteEnd;

	/** Rectangle currently being selected. */
	private final Rectangle tmpSelRect;

	/** The viewport (region that appears) of the canvas. */
    private final Rectangle vport = new Rectangle();

	/** The companion holding control of the canvas when needed. */
	private final CanvasCompanion container;

    /** The width in pixels of the on-screen name of the application. */
    private int nameAndVersionWidth = -1;

    /** The Menubar. */
    private final Menubar menubar;

	/**
	 * A new canvas.
	 *
	 * @param container the container holding this canvas
	 * @param tmpRouteStart the shared start point of a route being built
	 * @param tmpRouteEnd the shared end point of a route being built
	 * @param tmpSelRect the shared rectangle currently being selected
	 */
	public MainMapPanel(CanvasCompanion container, Point tmpRouteStart, Point tmpRouteEnd, Rectangle tmpSelRect) {
	    this.tmpRouteStart = tmpRouteStart;
	    this.tmpRouteEnd = tmpRouteEnd;
	    this.tmpSelRect = tmpSelRect;
		this.container = container;

		menubar = new Menubar(this, container);

		setDoubleBuffered(true);

		// Swing components have zero size until laid out, so the origin starts at (0, 0) here and
		// is only moved later by setOrigin, offsetOrigin or setNewCenter.
		originProjection = new Point(getWidth() / 2, getHeight() / 2);
		ccalc.setUp(originProjection);
		point = new Point();

		nameAndVersion = "Flow " + Flow.VERSION;
	}

    @Override
	protected void paintComponent(Graphics g) {
		// The viewport origin is the negated origin projection, so a projection of (400, 300)
		// gives a viewport starting at (-400, -300).
		paintCanvas((Graphics2D) g,
				-originProjection.x, -originProjection.y, getWidth(), getHeight());

		paintOverlays((Graphics2D) g);
	}

	/**
	 * Paints the canvas on an arbitrary graphic access. The caller has to set
	 * a size for that access since painting will fill the entire bounds, using
	 * the specified (x, y), (w, h) as the area of the viewport that is to be
	 * drawn.
	 *
	 * @param g2 the custom graphic access.
	 * @param x the viewport's origin's x-coordinate
	 * @param y the viewport's origin's y-coordinate
	 * @param w the viewport's width
	 * @param h the viewport's height
	 */
	public void paintCanvas(Graphics2D g2, int x, int y, int w, int h) {
		GraphUtils.touch(g2);

		vport.setBounds(x, y, w, h);
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, vport.width, vport.height);

		drawGrid(g2);

		GraphUtils.antialiasOn(g2);

		// The selection rectangle is painted in raw panel coordinates and before any entity, so
		// entities always appear above it.
		if (!tmpSelRect.isEmpty()) {
			g2.setColor(SEL_RECT_BG_COLOR);
			g2.fillRoundRect(tmpSelRect.x, tmpSelRect.y, tmpSelRect.width, tmpSelRect.height, 15, 15);
			g2.setColor(SEL_RECT_FG_COLOR);
			g2.drawRoundRect(tmpSelRect.x, tmpSelRect.y, tmpSelRect.width, tmpSelRect.height, 15, 15);
		}

		g2.setColor(Color.BLACK);
		// An x of 0 on either point means no route is being built, so a route touching the panel's
		// left edge is not previewed.
		if (tmpRouteEnd.x != 0 && tmpRouteStart.x != 0) {
			GraphUtils.drawArrowedLine(g2, tmpRouteStart, tmpRouteEnd, g2.getStroke(), Color.DARK_GRAY, Color.BLACK, true);
		}

		// Routes are drawn antialiased and before any entity, so entity shapes cover the line
		// ends.
		for (Entity entity : entities.getEntities()) {
			if (entity.getType() == Entity.Type.PROCESSOR) {
				((Processor) entity).drawRoutes(g2);
			}
		}
		
		GraphUtils.antialiasOff(g2);

		// Unselected entities are drawn first and selected ones last, so a selection always lies
		// on top of overlapping entities.
		for (Entity entity : entities.getEntities()) {
			if (!container.isEntitySelected(entity)) {
				entity.drawEntity(g2, false);
			}
		}

		for (Entity entity : container.getSelectedEntities()) {
			entity.drawEntity(g2, true);
		}
	}

	/**
	 * Draws the canvas's overlays e.g. the post-it's, the menu and
	 * the menu bar.
	 *
     * 	@param g2 the graphics access to use
	 */
	public void paintOverlays(Graphics2D g2) {
		menubar.drawMenuBar(g2);

        // The text width is measured once and cached, with -1 meaning not yet measured; this
        // assumes the normal font never changes.
        if (nameAndVersionWidth < 0) {
            nameAndVersionWidth = GraphUtils.getNormalFontMetrics().stringWidth(nameAndVersion);
        }
		g2.setColor(Color.GRAY);
		g2.drawString(nameAndVersion, getWidth() - nameAndVersionWidth - 10, getHeight() - 10);

		if (container.getPostIt() != null) {
			container.getPostIt().draw(g2);
		}

		if (container.getPostItForFind() != null) {
			container.getPostItForFind().draw(g2);
		}

		// The menu is painted last so it covers everything else, and the stroke is reset because
		// earlier drawing may have changed it.
		if (container.isMenuOn()) {
			g2.setStroke(GraphUtils.getNormalStroke());
			container.paintMenu(g2);
		}
	}

	/**
	 * Draw the grid onto the canvas.
	 *
	 * @param g the graphic access to draw the grid on
	 */
	private void drawGrid(Graphics2D g) {
		g.setColor(GRID_COLOR);

		ccalc.real2virt(0, 0, point);
		// Integer division snaps the visible corner to a grid multiple, e.g. a virtual x of 60
		// becomes 50.
		int sx = (point.x / GRID_SPACING) * GRID_SPACING;
		int sy = (point.y / GRID_SPACING) * GRID_SPACING;
		ccalc.virt2real(sx, sy, point);

		for (int i = point.x; i < vport.width; i += GRID_SPACING) {
			g.drawLine(i, 0, i, vport.height);
		}

		for (int i = point.y; i < vport.height; i += GRID_SPACING) {
			g.drawLine(0, i, vport.width, i);
		}

        // Reuses the temporary point to locate the virtual origin, where the thicker axis lines
        // are drawn.
        ccalc.virt2real(0, 0, point);

        g.setStroke(GraphUtils.getLargeStroke());
		g.setColor(Color.LIGHT_GRAY);
		g.drawLine(point.x, 0, point.x, vport.height);
		g.drawLine(0, point.y, vport.width, point.y);
        // Restores the normal stroke, since later painting on the same graphics inherits it.
        g.setStroke(GraphUtils.getNormalStroke());
	}

	/**
	 * Sets a new origin position on this canvas for the (0, 0) point
	 * of the virtual space.
	 *
	 * @param point the new position to take as (0, 0) coordinates
	 */
	public void setOrigin(Point point) {
		// The fields are mutated in place because the field is final and is the same object given
		// to ccalc.setUp.
		originProjection.x = point.x;
		originProjection.y = point.y;
	}

	/**
	 * Offsets the current origin that anchors the (0, 0) point of the virtual
	 * space to a new position by the given relative position.
	 *
	 * @param x x-offset from the current origin
	 * @param y y-offset from the current origin
	 */
	public void offsetOrigin(int x, int y) {
		originProjection.x += x;
		originProjection.y += y;
	}

	/**
	 * Adds a new entity to the canvas.
	 *
	 * @param ent the new entity to add
	 * @param x x-coordinate where it will be centered
	 * @param y y-coordinate where it will be centered
	 * @throws ABCLibException if the entity's position cannot be saved
	 */
	public void addEntity(Entity ent, int x, int y) throws ABCLibException {
		// Converts the requested center to the top-left corner, e.g. a width of 80 at x 200 gives
		// x 160.
		y -= ent.getDimension().height / 2;
		x -= ent.getDimension().width / 2;

		ccalc.real2virt(x, y, point);
		ent.setPosition(point);

		// The entity joins the local set before the remote save, so it stays on the canvas even if
		// the save throws.
		entities.addEntity(ent);
		RPCFlowClient.instance.savePosition(ent);
	}

	/**
	 * Returns which entity contains the given point.
	 *
	 * @param p the point to look for entities by
	 * @return the entity (if any) that holds the point by
	 */
	public Entity pointInside(Point p) {
		ccalc.real2virt(p, point);

		// The last match is kept, so among overlapping entities the later one in set order wins.
		Entity ret = null;
		for (Entity e : entities.getEntities()) {
			if (e.isInside(point)) {
				ret = e;
			}
		}
		return ret;
	}

	/**
	 * Removes the given entity from the canvas.
	
	 * @param rightClicked the entity to delete
	 */
	public void removeEntity(Entity rightClicked) {
        try {
            removeEntityWithEx(rightClicked);
        }
        catch (ABCLibException ex) {
            // Failures are reported to the companion instead of being propagated to the caller.
            container.reportException(ex);
        }
    }

	/**
	 * Removes the given entity from the canvas.
	 * Unlike the previous method, this one propagates any exception.
	
	 * @param rightClicked the entity to delete
	 * @throws ABCLibException if the entity cannot be deleted remotely
	 */
	public void removeEntityWithEx(Entity rightClicked) throws ABCLibException {
	    // The remote delete runs first, so if it throws the entity remains in the local set.
	    RPCFlowClient.instance.delEntity(rightClicked);
		entities.removeEntity(rightClicked);
	}

	/**
	 * Makes the canvas center around the given point, where of course
	 * this point will be offset from center.
	 *
	 * @param p the point to center by
	 */
	public void setNewCenter(Point p) {
		// Overwrites the caller's point. Note that x is subtracted but y is added, e.g. an 800x600
		// panel with p at (100, 50) gives an origin of (300, 350).
		p.x = getWidth() / 2 - p.x;
		p.y = p.y + getHeight() / 2;
		setOrigin(p);
	}

    public Menubar getMenubar() {
        return menubar;
    }
}
