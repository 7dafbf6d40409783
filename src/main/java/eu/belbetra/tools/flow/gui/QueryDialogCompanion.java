/*
 * Shows a non-modal query window for one named processor. doQuery sends the text area's request
 * through the RPC flow client and shows the reply, and doHelp opens the query help text in a modal
 * dialog owned by the parent frame.
 */
package eu.belbetra.tools.flow.gui;

import eu.belbetra.tools.flow.gui.generated.QueryDialog;
import eu.belbetra.tools.flow.gui.generated.ShowHelpDialog;
import eu.belbetra.tools.flow.rpc.RPCFlowClient;

import it.aton.proj.libs.aclient.gui.EventType;
import it.aton.proj.libs.aclient.gui.WindowDecorator;

import javax.swing.JFrame;

/**
 * QueryDialog's companion
 */
public class QueryDialogCompanion extends WindowDecorator {

    private final QueryDialog gui = (QueryDialog) super.gui;
    private final JFrame parent;
    private final String processorName;
    private final String queryHelp;

    public QueryDialogCompanion(JFrame parent, String processorName, String queryHelp) {
	super(new QueryDialog(parent, false));
	this.parent = parent;
	this.processorName = processorName;
	this.queryHelp = queryHelp;
	// The processor name is appended to the title as is, with no separator.
	gui.setTitle(gui.getTitle() + processorName);

	addBinding(gui.btDoQuery, EventType.ACTION_PERFORMED, "doQuery");
	addBinding(gui.btHelp, EventType.ACTION_PERFORMED, "doHelp");
	run();
    }

    public void doQuery() {
	String request = gui.taQuery.getText();
	String result;
	try {
	    result = RPCFlowClient.instance.query(processorName, request);
	} catch (Exception e) {
	    reportException(e);
	    result = "Error.";
	}
	gui.taResult.setText(result);
    }

    public void doHelp() {
	new ShowHelpDialog(parent, true, queryHelp);
    }
}
