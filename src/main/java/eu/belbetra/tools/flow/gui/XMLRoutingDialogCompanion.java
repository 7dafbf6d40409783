/*
 * Modal dialog for editing routing rules as XML text: it shows the trimmed input, and on OK it
 * parses the trimmed edited text into RoutingRules, which getOutput then returns.
 */
package eu.belbetra.tools.flow.gui;

import eu.belbetra.tools.flow.gui.generated.XMLRoutingDialog;
import eu.belbetra.tools.flow.objects.routingrules.RoutingRules;

import it.aton.proj.libs.aclient.gui.EventType;
import it.aton.proj.libs.aclient.gui.WindowDecorator;

import java.awt.Frame;

public class XMLRoutingDialogCompanion extends WindowDecorator {
	
	private final XMLRoutingDialog gui = (XMLRoutingDialog) super.gui;

	private final String original;
	
	private RoutingRules output;
	
	
	/** Creates a new instance of XMLRoutingDialogCompanion */
	public XMLRoutingDialogCompanion(final Frame parent, final String rule) {
		super(new XMLRoutingDialog(parent, true));
		
		original = rule.trim();
		gui.taXML.setText(original);
		
		addBinding(gui.btOk, EventType.ACTION_PERFORMED, "doOk");
		addBinding(gui.btCancel, EventType.ACTION_PERFORMED, "doCancel");

		run();
	}
	
	public void doOk() {
		final String now = gui.taXML.getText().trim();
		// Unchanged text is treated as cancel, so getOutput returns null when nothing was edited;
		// if parse throws, the dialog is not disposed.
		if (original.equals(now))
			doCancel();
		else {
			output = RoutingRules.parse(now);
			gui.dispose();
		}
	}

	public void doCancel() {
		output = null;
		gui.dispose();
	}

	public RoutingRules getOutput() {
		return output;
	}
}
