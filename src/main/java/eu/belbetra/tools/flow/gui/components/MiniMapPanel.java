package eu.belbetra.tools.flow.gui.components;

import eu.belbetra.tools.flow.objects.EntitySet;
import eu.belbetra.tools.flow.objects.entities.Entity;
import eu.belbetra.tools.flow.objects.entities.Label;
import eu.belbetra.tools.flow.objects.entities.OnOffEntity;
import eu.belbetra.tools.flow.objects.entities.Processor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

/** 
 * Displays a simplified representation of a map of the entities
 * on the main canvas in a bid to represent the configuration, or
 * at least its "big picture", more readily.
 */
public class MiniMapPanel extends JPanel {

	private static final long serialVersionUID = 5337293629406700694L;

    /** The entity set singleton. */
    private static final EntitySet entities = EntitySet.instance;

    /** 
     * If this parameter is {@code true}, single-line labels are
     * drawn on the canvas too.
     */
    private boolean drawLabels;

    /**
     * Gets the (virtual) x-coordinate of a point along the horizontal
     * axis in the miniviewport.
     *
     * @param realX the real x-coordinate
     * @return the scaled coordinate on the x axis
     */
	private int getVirtualX(int realX) {
		// Multiplies before dividing to keep integer precision. For example, a 200-pixel panel and
		// a viewport at x -500 that is 1000 wide maps x 0 to 100. A viewport width of zero makes
		// this throw.
		return getWidth() * (realX - entities.getViewPortOrigin().x) / entities.getViewPortDimension().width;
	}

    /**
     * Gets the (virtual) y-coordinate of a point along the vertical
     * axis in the miniviewport.
     *
     * @param realY the real y-coordinate
     * @return the scaled coordinate on the y axis
     */
	private int getVirtualY(int realY) {
		// The vertical axis is flipped, so the viewport origin y maps to the panel bottom and
		// larger real y values appear higher up.
		return getHeight() - getHeight() * (realY - entities.getViewPortOrigin().y) / entities.getViewPortDimension().height;
	}

    /**
     * Gets the real x-coordinate of a point along the horizontal
     * axis in the miniviewport.
     *
      * @param virtX the (virtual) x-coordinate
      * @return the scaled coordinate on the x axis
     */
	public int getRealX(int virtX) {
		// This is the inverse of getVirtualX, but integer division can make a round trip differ by
		// a few units.
		return entities.getViewPortOrigin().x + virtX * entities.getViewPortDimension().width / getWidth();
	}

    /**
     * Gets the real y-coordinate of a point along the vertical
     * axis in the miniviewport.
     *
     * @param virtY the (virtual) y-coordinate
     * @return the scaled coordinate on the y axis
     */
	public int getRealY(int virtY) {
		return  entities.getViewPortOrigin().y + entities.getViewPortDimension().height
		        - (virtY * entities.getViewPortDimension().height / getHeight());
	}

    @Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, getWidth(), getHeight());

		g2.setColor(Color.LIGHT_GRAY);

		// Routes are drawn before the entity dots so the dots stay on top of line ends.
		for (Entity e : entities.getEntities()) {
			int x1 = getVirtualX(e.getCenter().x);
			int y1 = getVirtualY(e.getCenter().y);

			if (e.getType() == Entity.Type.PROCESSOR) {
				Processor p = (Processor) e;

				for (String se2 : p.getRoutingRule().getDirect()) {
                    drawLineToEnt(g2, x1, y1, se2);
				}

				for (String se2 : p.getRoutingRule().getConditionalRoutes()) {
					drawLineToEnt(g2, x1, y1, se2);
				}

				// Error routes are pink. With no error routes, a line goes to an entity named
				// after this one plus "Error", if one exists.
				g2.setColor(Color.PINK);
				if (!p.getRoutingRule().getError().isEmpty()) {
					for (String se2 : p.getRoutingRule().getError()) {
						drawLineToEnt(g2, x1, y1, se2);
					}
				}
				else {
					drawLineToEnt(g2, x1, y1, e.getName() + OnOffEntity.ERROR_SUFFIX);
				}
				g2.setColor(Color.LIGHT_GRAY);
			}
		}

		g2.setColor(Color.GRAY);
		int x0 = getVirtualX(0);
		// An axis is drawn only when it falls strictly inside the panel.
		if (x0 > 0 && x0 < getWidth()) {
			g2.drawLine(x0, 0, x0, getHeight());
		}

		int y0 = getVirtualY(0);
		if (y0 > 0 && y0 < getHeight()) {
			g2.drawLine(0, y0, getWidth(), y0);
		}
		
		g2.setColor(Color.BLACK);
		for (Entity ent : entities.getEntities()) {
			if (ent.getType() == Entity.Type.LABEL) {
				continue;
			}

			int x = getVirtualX(ent.getCenter().x);
			int y = getVirtualY(ent.getCenter().y);
			g2.fillOval(x - 3, y - 3, 6, 6);
		}

		if (drawLabels) {
			for (Entity ent : entities.getEntities()) {
				if (ent.getType() != Entity.Type.LABEL) {
					continue;
				}

				Label lbl = (Label) ent;
				// Multiline labels are never shown on the mini map.
				if (lbl.isMultiline()) {
					continue;
				}

				int x = getVirtualX(ent.getCenter().x);
				int y = getVirtualY(ent.getCenter().y);

				String txt = lbl.getText();
				Rectangle2D bounds = g2.getFontMetrics().getStringBounds(txt, g2);
				g2.setColor(Color.WHITE);
				// The box top is at the label's center point, so the text is drawn below that
				// point rather than centered on it.
				g2.fillRoundRect(x - 3, y, (int) bounds.getWidth() + 6, (int) bounds.getHeight() + 4, 6, 6);
				g2.setColor(Color.BLACK);
				g2.drawRoundRect(x - 3, y, (int) bounds.getWidth() + 6, (int) bounds.getHeight() + 4, 6, 6);
				y += (int) bounds.getHeight();
				g2.drawString(txt, x, y);
			}
		}
	}

    /**
     * Draws a line between an entity and the denoted other entity
     * on a graphic context.
     *
     * @param g2 the graphic context to draw on
     * @param x1 the x coordinate of the first entity
     * @param y1 the y coordinate of the first entity
     * @param se2 the name of the other entity
     */
    private void drawLineToEnt(Graphics2D g2, int x1, int y1,
                               String se2) {
        int x2, y2;
        Entity ent = entities.getEntityByName(se2);
        // Route targets that are not found by name are skipped without drawing anything.
        if (ent != null) {
        	x2 = getVirtualX(ent.getCenter().x);
        	y2 = getVirtualY(ent.getCenter().y);
        	g2.drawLine(x1, y1, x2, y2);
        }
    }

    public void setDrawLabels(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }
}
