/*
 * Renders table cells with the default renderer, but in column index 1 shows text starting with
 * "=" in italics and any other text in the label's original font.
 */
package eu.belbetra.tools.flow.gui.models;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("serial")
public class DynConfigCellRenderer extends DefaultTableCellRenderer {

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        JLabel l = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
        if (col == 1) {
			// Both fonts are captured once, from the first label rendered in column 1, and are
			// reused for every later cell.
			if (originalFont == null) originalFont = l.getFont();
			if (italicFont == null) {
        		italicFont = new Font(l.getFont().getName(), Font.ITALIC, l.getFont().getSize());
        	}
        	// The text is the value's string form, so a null value gives an empty text and the
        	// original font.
        	if (l.getText().startsWith("=")) l.setFont(italicFont);
        	else l.setFont(originalFont);
        }
        return l;
	}

	public Font originalFont = null;
	public Font italicFont = null;
}
