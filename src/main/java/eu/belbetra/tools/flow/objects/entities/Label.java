/*
 * A text box with no image. Its size is measured from its text in getDimension and cached in the
 * inherited Dimension, where a width of -1, set by setText, marks it for re-measuring. Multi-line
 * text, as split by MiscUtils.splitLines, is laid out line by line in monospaced bold; single-line
 * text uses the big font. It is drawn as a rounded white box, with a grey backdrop when selected
 * and a comment badge when commented, and it neither sends nor receives routes.
 */
package eu.belbetra.tools.flow.objects.entities;

import eu.belbetra.tools.flow.utils.CoordCalc;
import eu.belbetra.tools.flow.utils.GraphUtils;
import eu.belbetra.tools.flow.utils.MiscUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class Label extends Entity {

	public static final String DECO_TYPE_LABEL = "label";
	
	private String text;
	private List<String> lines = new ArrayList<String>();
	private boolean isMultiline;
	private int lineHeight;

	public Label(Point pos, String name, String text) {
		super(pos, name);
		// setText is called after super() has built a 0x0 dimension (getImage is null), and its -1
		// width triggers the first measurement.
		setName(name);
		setText(text);
	}

	public boolean isSelectedForGroupFilter() {
		return true;
	}
	

	@Override
	public Dimension getDimension() {
		Dimension dim = super.getDimension();
		// Measures only while the width is negative and returns the cached size afterwards. This
		// also sets lineHeight, which drawEntity relies on, so drawEntity calls getDimension
		// before drawing lines.
		if (dim.width < 0) {
			if (!isMultiline) {			
				dim.height = GraphUtils.getBigFontMetrics().getHeight() + 10;
				dim.width = GraphUtils.getBigFontMetrics().stringWidth(text) + 16;
			}
			else {
				lineHeight = GraphUtils.getMonospacedBoldFontMetrics().getHeight() + 3;
				// Height grows by lineHeight per line, e.g. 3 lines with font height 15 give
				// (15+3)*3 + 10 = 64.
				dim.height = lineHeight * lines.size() + 10;
				// The width starts at -1 here, so the loop keeps the widest line, e.g. lines of 50
				// and 70 px give 70 + 12 = 82.
				for (String line: lines) {
					int w = GraphUtils.getMonospacedBoldFontMetrics().stringWidth(line);
					if (w > dim.width) {
						dim.width = w;
					}
				}
				dim.width += 12;
			}
		}
		return dim;
	}

	@Override
	public BufferedImage getImage() {
		return null;
	}

	@Override
	public Type getType() {
		return Type.LABEL;
	}

	public final String getText() {
		return text;
	}

	public boolean isMultiline() {
		return isMultiline;
	}
	
	public final void setText(String text) {
		this.text = text;
		// Marks the shared base Dimension in place so the next getDimension measures the new text.
		super.getDimension().width = -1;
		this.isMultiline = MiscUtils.splitLines(text, lines);
	}
	@Override
	public String getFirstPostItLine() {		
		return getText();
	}
	
	@Override
	public String getSecondPostItLine() {
		return "Label";
	}

	@Override
	public void drawEntity(Graphics2D g2, boolean selected) {
		CoordCalc.instance.virt2real(this.getPosition(), projection);

		Dimension dim = getDimension();
		GraphUtils.antialiasOn(g2);

		int offset = 0;

		g2.setStroke(GraphUtils.getLargeStroke());

		if (selected) {
			// The grey box stays at the projected point while the white box moves 5 px up and
			// left, which makes the grey one look like a shadow.
			offset = 5;
			g2.setColor(Color.GRAY);
			g2.fillRoundRect(projection.x, projection.y, dim.width, dim.height, 15, 15);
		}

		int ppx = projection.x - offset;
		int ppy = projection.y - offset;

		g2.setColor(Color.WHITE);
		g2.fillRoundRect(ppx, ppy, dim.width, dim.height, 15, 15);

		g2.setColor(Color.LIGHT_GRAY);
		g2.drawRoundRect(ppx, ppy, dim.width, dim.height, 15, 15);

		g2.setStroke(GraphUtils.getNormalStroke());

		g2.setColor(Color.DARK_GRAY);

		if (isMultiline) {
			g2.setFont(GraphUtils.getMonospacedBoldFont());
			for (int i = 0; i < lines.size(); i++) {
				// Baselines are counted from the bottom: the last line sits at height - 10 and
				// each earlier line sits lineHeight higher.
				g2.drawString(lines.get(i), ppx + 8, ppy + dim.height - 10 - (lineHeight) * (lines.size()-i-1));
			}
		}
		else {
			g2.setFont(GraphUtils.getBigFont());
			g2.drawString(text, ppx+8, ppy+dim.height-10);
		}

		g2.setFont(GraphUtils.getNormalFont());
		
		if (getComment() != null && getComment().length() > 0) {
			g2.drawImage(COMMENT, projection.x + dim.width - 3, projection.y - COMMENT.getHeight(), null);
		}
		GraphUtils.antialiasOff(g2);
	}

	@Override
	public boolean canAddRoutes() {
		return false;
	}

	@Override
	public boolean canHostArrows() {
		return false;
	}

	@Override
	public boolean canReceiveRoutes() {
		return false;
	}
}
