package eu.belbetra.libs.circularmenu;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

/**
 * A round menu drawn by its owner's painting code: a ring around a point, split into equal
 * sectors, the first one centred at the top and the others following clockwise. The owner feeds
 * the mouse position to moveOver and calls hide on a click; hide then calls the method of the
 * hovered sector, if enabled, on the handler. A click in the hole or outside the ring chooses
 * nothing.
 */
public class CircularMenu {
	private static final Font FONT = new Font("sansserif", Font.PLAIN, 11);

	private final Component owner;
	private final Object handler;
	private final int radius;
	private final int innerRadius;
	private final SectorDef[] sectors;
	private final Color fgColor;
	private final Color bgColor;
	private final Color selBgColor;
	private final Color inactiveBgColor;
	private final boolean antialias;

	private Point center;
	private int hovered = -1;
	private boolean visible = false;

	/**
	 * owner is repainted when the menu changes; handler holds the sectors' methods.
	 */
	public CircularMenu(Component owner, Object handler, int radius, SectorDef[] sectors, Color fgColor, Color bgColor,
			Color selBgColor, Color inactiveBgColor, boolean antialias) {
		this.owner = owner;
		this.handler = handler;
		this.radius = radius;
		this.innerRadius = radius / 4;
		this.sectors = sectors;
		this.fgColor = fgColor;
		this.bgColor = bgColor;
		this.selBgColor = selBgColor;
		this.inactiveBgColor = inactiveBgColor;
		this.antialias = antialias;
	}

	public void showAt(Point p) {
		center = new Point(p);
		hovered = -1;
		visible = true;
		owner.repaint();
	}

	/**
	 * Follows the pointer: the sector under (x, y) becomes the hovered one (none outside the
	 * ring). The owner is repainted on a change if repaint is true.
	 */
	public void moveOver(int x, int y, boolean repaint) {
		int sel = sectorAt(x, y);
		if (sel != hovered) {
			hovered = sel;
			if (repaint)
				owner.repaint();
		}
	}

	/**
	 * Hides the menu, then calls the hovered sector's method if the sector is enabled.
	 */
	public void hide() {
		if (!visible)
			return;
		visible = false;
		owner.repaint();
		if (hovered < 0 || !sectors[hovered].isEnabled())
			return;
		try {
			handler.getClass().getMethod(sectors[hovered].getHandlerMethodName()).invoke(handler);
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
		}
	}

	private double extent() {
		return 360.0 / sectors.length;
	}

	private int sectorAt(int x, int y) {
		double dx = x - center.x;
		double dy = center.y - y;
		double dist = Math.hypot(dx, dy);
		if (dist < innerRadius || dist > radius)
			return -1;
		double rel = 90 + extent() / 2 - Math.toDegrees(Math.atan2(dy, dx));
		rel = ((rel % 360) + 360) % 360;
		return Math.min((int) (rel / extent()), sectors.length - 1);
	}

	public void paint(Graphics2D graphics) {
		if (!visible)
			return;
		Graphics2D g = (Graphics2D) graphics.create();
		if (antialias)
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setFont(FONT);
		FontMetrics fm = g.getFontMetrics();
		Area hole = new Area(new Ellipse2D.Double(center.x - innerRadius, center.y - innerRadius, 2 * innerRadius, 2 * innerRadius));
		double ext = extent();
		int mid = (radius + innerRadius) / 2;
		for (int i = 0; i < sectors.length; i++) {
			SectorDef s = sectors[i];
			double angle = 90 - i * ext;
			Area sector = new Area(new Arc2D.Double(center.x - radius, center.y - radius, 2 * radius, 2 * radius, angle - ext / 2,
					ext, Arc2D.PIE));
			sector.subtract(hole);
			g.setColor(!s.isEnabled() ? inactiveBgColor : i == hovered ? selBgColor : bgColor);
			g.fill(sector);
			g.setColor(fgColor);
			g.draw(sector);
			// icon above the caption, both centred on the middle of the sector
			int cx = center.x + (int) Math.round(mid * Math.cos(Math.toRadians(angle)));
			int cy = center.y - (int) Math.round(mid * Math.sin(Math.toRadians(angle)));
			BufferedImage icon = s.getIcon();
			int h = icon.getHeight() + fm.getHeight();
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, s.isEnabled() ? 1f : 0.3f));
			g.drawImage(icon, cx - icon.getWidth() / 2, cy - h / 2, null);
			g.setComposite(AlphaComposite.SrcOver);
			g.setColor(!s.isEnabled() ? Color.GRAY : i == hovered ? fgColor : Color.WHITE);
			g.drawString(s.getCaption(), cx - fm.stringWidth(s.getCaption()) / 2, cy + h / 2 - fm.getDescent());
		}
		g.dispose();
	}
}
