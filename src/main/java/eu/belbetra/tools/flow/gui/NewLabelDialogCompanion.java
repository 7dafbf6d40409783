/*
 * Dialog for entering a canvas label, either as a single header line or as multiline text, chosen
 * by two radio buttons. An existing label opens in multiline mode only if it contains a newline.
 * Switching modes makes the matching field editable and copies text across when the target field
 * is empty. doOk stores the text of the selected mode in lblText, which stays null if the dialog
 * closes another way.
 */
package eu.belbetra.tools.flow.gui;

import eu.belbetra.tools.flow.gui.generated.NewLabelDialog;

import it.aton.proj.libs.aclient.gui.EventType;
import it.aton.proj.libs.aclient.gui.WindowDecorator;

import javax.swing.JFrame;

/**
 * Companion controller for the minidialog to add a label to the canvas.
 */
public class NewLabelDialogCompanion extends WindowDecorator {

// -------------------------------------------------------------------
// Attributes
// -------------------------------------------------------------------

	// GUI refs
	private final NewLabelDialog gui = (NewLabelDialog)super.gui;
	
	// Application data
	public String lblText;


// -------------------------------------------------------------------
// Ctors
// -------------------------------------------------------------------

    public NewLabelDialogCompanion(JFrame parent) {
        this(parent, null);
    }

    public NewLabelDialogCompanion(JFrame parent, String labelText) {
        super(new NewLabelDialog(parent, true));
        if (labelText != null) {
            // For example, "Title\nbody" opens in multiline mode and "Title" opens in header mode.
            boolean multiLine = labelText.indexOf('\n') >= 0;
            if (multiLine) {
                gui.rbMultiline.setSelected(true);
                gui.tpMultiline.setText(labelText);
            } else {
                gui.rbHeader.setSelected(true);
                gui.tfHeaderLabel.setText(labelText);
            }
        } else gui.rbHeader.setSelected(true);
        addBinding(gui.btOk, EventType.ACTION_PERFORMED, "doOk");
        addBinding(gui.rbMultiline, EventType.ACTION_PERFORMED, "doRBChange");
        addBinding(gui.rbHeader, EventType.ACTION_PERFORMED, "doRBChange");
        // Called once directly so the fields' editable and enabled state matches the initial radio
        // selection.
        doRBChange();
        run();
    }


// -------------------------------------------------------------------
// Action methods
// -------------------------------------------------------------------

    public void doRBChange() {
        if (gui.rbHeader.isSelected()) {
            gui.tfHeaderLabel.setEditable(true);
            gui.tfHeaderLabel.requestFocus();
            gui.tpMultiline.setEnabled(false);
            // Copies only into an empty header from a non-empty multiline text, taking its trimmed
            // first line: "Title\nbody" gives "Title".
            if (gui.tfHeaderLabel.getText().trim().isEmpty() && !gui.tpMultiline.getText().trim().isEmpty()) {
                gui.tfHeaderLabel.setText(firstLine(gui.tpMultiline.getText()));
            }
        } else {
            gui.tfHeaderLabel.setEditable(false);
            gui.tpMultiline.setEnabled(true);
            gui.tpMultiline.requestFocus();
            // The whole header text goes into the multiline area only when that area is empty, so
            // existing multiline text is kept.
            if (!gui.tfHeaderLabel.getText().trim().isEmpty() && gui.tpMultiline.getText().trim().isEmpty()) {
                gui.tpMultiline.setText(gui.tfHeaderLabel.getText());
            }
        }
    }
    
    /**
     * Returns the text before the first newline, trimmed, or the whole text trimmed when there is
     * no newline.
     */
    private static String firstLine(String text) {
        int pos = text.indexOf('\n');
        if (pos < 0) return text.trim();
        return text.substring(0, pos).trim();
    }

    public void doOk() {
        // The text is taken as typed, without trimming, so an empty label is possible.
        if (gui.rbHeader.isSelected()) lblText = gui.tfHeaderLabel.getText();
        else lblText = gui.tpMultiline.getText();
        gui.dispose();
    }
}
