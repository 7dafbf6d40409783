package eu.belbetra.tools.flow.gui.components;

import eu.belbetra.tools.flow.objects.entities.Entity;
import eu.belbetra.tools.flow.utils.GraphUtils;
import eu.belbetra.tools.flow.utils.MiscUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * A "Post It" that is included on the graph of a Mapping.
 * 
 */
public class PostIt {

	/**
	 * Alpha 224 of 255 keeps the fill slightly translucent.
	 */
	private static final Color YELLOW = new Color(255, 255, 206, 224);
	private static final Color ORANGE = new Color(255, 204, 51);

	/**
	 * Calculates all the geometry based on the attached entity. It begins at
	 * the right of the attached entity, if it doesn't fit on the display it is
	 * moved to the left of the entity. if it still doesn't fit, then it is moved
	 * up.
	 * 
	 * @param ent
	 *            - the attached entity
	 * @param mmp - the main panel
	 */
	public PostIt(Entity ent, MainMapPanel mmp) {
		// Copies the projection so the shifts below leave the entity's own point unchanged.
		Point position = new Point(ent.getProjection());
		position.x += (15 + ent.getDimension().width);
		this.position = position;

		row1 = ent.getFirstPostItLine();
		row2 = ent.getSecondPostItLine();
		int w = 100; // min width is 100
		w = Math.max(w, GraphUtils.getBigFontMetrics().stringWidth(row1));
		w = Math.max(w, GraphUtils.getNormalFontMetrics().stringWidth(row2));
		rowHeight1 = GraphUtils.getBigFontMetrics().getAscent();
		rowHeight2 = GraphUtils.getNormalFontMetrics().getAscent();
		int h = rowHeight1 + rowHeight2 + 25;

		comment = divideInStrings(ent.getComment());

		if (comment != null) {
			// Comment block: 20 px plus 1.5 rows per line, truncated; e.g. rowHeight2 12 and 3
			// lines add 20 + 54 = 74.
			h += 20 + (int) (rowHeight2 * comment.length * 1.5);
			for (String line : comment)
				w = Math.max(w, GraphUtils.getMonospacedFontMetrics().stringWidth(line) + 10);
		}

		w += 20; // 10px on each side
		dim = new Dimension(w, h);

		// check if fits in view
		if (position.x + w > mmp.getWidth())
			position.x -= (30 + w + ent.getDimension().width);

		// Moves up in 10 px steps until the bottom fits; a note taller than the panel ends with a
		// negative y.
		while (position.y + h > mmp.getHeight())
			position.y -= 10;

	}

	/**
	 * Returns null, not an empty array, for null or blank text; callers test for null.
	 */
	private static String[] divideInStrings(String comment) {
		if (comment == null || comment.trim().isEmpty())
			return null;
		List<String> lines = new ArrayList<>();
		MiscUtils.splitLines(comment, lines);
		return lines.toArray(new String[lines.size()]);
	}

	/**
	 * Applies every feature and configuration to draw this post-it
	 * 
	 * @param g
	 */
	public void draw(Graphics2D g) {
		g.setColor(YELLOW);
		g.fillRoundRect(position.x, position.y, dim.width, dim.height, 15, 15);

		GraphUtils.antialiasOn(g);

		g.setColor(Color.DARK_GRAY);
		g.setStroke(GraphUtils.getLargeStroke());
		g.drawRoundRect(position.x, position.y, dim.width, dim.height, 15, 15);

		g.setColor(Color.BLACK);
		g.setFont(GraphUtils.getBigFont());
		g.drawString(row1, position.x + 10, position.y + rowHeight1 + 8);
		g.setFont(GraphUtils.getNormalFont());
		g.drawString(row2, position.x + 10, position.y + rowHeight1 + rowHeight2 + 15);

		if (comment != null) {
			g.setFont(GraphUtils.getMonospacedFont());
			int baseY = position.y + rowHeight1 + rowHeight2 + 25;
			for (int i = 0; i < comment.length; i++)
				g.drawString(comment[i], position.x + 15, baseY + (int) ((i + 1) * rowHeight2 * 1.5));
			g.setColor(ORANGE);
			g.setStroke(GraphUtils.getNormalStroke());
			// The box runs from baseY to 10 px above the note's bottom, with 10 px margins left
			// and right.
			g.drawRoundRect(position.x + 10, baseY, dim.width - 20, dim.height - (rowHeight1 + rowHeight2 + 35), 10, 10);
		}

		GraphUtils.antialiasOff(g);
	}

	/* ID */
	private final Point position; // position is static: does not need to change
	private final Dimension dim;
	private final String row1;
	private final String row2;
	private final int rowHeight1;
	private final int rowHeight2;
	private final String[] comment;

}
