/*
 * Modal dialog that shows two viewing preferences from Env as checkboxes; when OK is pressed it
 * writes both back to Env and disposes itself, and that handler is the only code here that changes
 * Env.
 */
package eu.belbetra.tools.flow.gui;

import eu.belbetra.tools.flow.gui.generated.ViewPrefsDialog;
import eu.belbetra.tools.flow.utils.Env;

import it.aton.proj.libs.aclient.gui.EventType;
import it.aton.proj.libs.aclient.gui.WindowDecorator;

import javax.swing.JFrame;

public class ViewPrefsDialogCompanion extends WindowDecorator {
	
	private final ViewPrefsDialog gui = (ViewPrefsDialog) super.gui;

	
	/** Creates a new instance of ViewPrefsDialogCompanion */
	public ViewPrefsDialogCompanion(final JFrame parent) {
		super(new ViewPrefsDialog(parent, true));
		
		addBinding(gui.btOk, EventType.ACTION_PERFORMED, "doClick");

		// The checkboxes start from the current Env values, so OK without changes keeps them.
		gui.cbFastTips.setSelected(Env.isFastCommentsView());
		gui.cbImplicitErrRoutes.setSelected(Env.isShowImplicitErrorRoutes());
		
		run();
	}

	public void doClick() {
		Env.setFastCommentsView(gui.cbFastTips.isSelected());
		Env.setShowImplicitErrorRoutes(gui.cbImplicitErrRoutes.isSelected());
		
		gui.dispose();
	}
}
