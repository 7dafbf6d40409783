/*
 * Dialog for picking a processor type and naming the new processor. Groups come from
 * ProcessorDefinitions.instance. Choosing a group refills the processor list and clears any
 * previous choice. Choosing a processor builds the "group/name" signature and shows its help. OK
 * is enabled only when a name is typed and a signature is set. doOk publishes name, signature,
 * createErrorChannel and isConfirmed for the caller.
 */
package eu.belbetra.tools.flow.gui;

import eu.belbetra.tools.flow.gui.generated.NewProcessorDialog;
import eu.belbetra.tools.flow.gui.models.StringListModel;
import eu.belbetra.tools.flow.objects.ProcessorDefinitions;
import eu.belbetra.tools.flow.utils.IconSet;

import it.aton.proj.libs.aclient.gui.EventType;
import it.aton.proj.libs.aclient.gui.WindowDecorator;

import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Companion class for the dialog to add a new processor.
 */
public class NewProcessorDialogCompanion extends WindowDecorator {

// -------------------------------------------------------------------
// Attributes
// -------------------------------------------------------------------

	// Constants
	private static final String EMPTY_HTML = "<html><body></body></html>";
	
	// Processor definitions
	private ProcessorDefinitions pdefs = ProcessorDefinitions.instance;

	// GUI references
	private final NewProcessorDialog gui; 
	/**
	 * Declared after pdefs, so pdefs is already assigned when this initializer runs.
	 */
	private final StringListModel groupsListModel = new StringListModel(pdefs.getGroups());
	private final StringListModel procsListModel = new StringListModel();

	// Application data
	public boolean isConfirmed = false;
	public boolean createErrorChannel = false;
	private String group = null;
	public String name = null;
	public String signature = null;


// -------------------------------------------------------------------
// Ctors
// -------------------------------------------------------------------

	public NewProcessorDialogCompanion(JFrame parent) {
		super(new NewProcessorDialog(parent, true));
		gui = (NewProcessorDialog)super.gui;
		gui.jlFamilies.setModel(groupsListModel);
		gui.jlProcessors.setModel(procsListModel);
		gui.tpHelp.setText(EMPTY_HTML);
		gui.tfName.setText("");
		gui.btOk.setEnabled(false);
		addBinding(gui.btCancel, EventType.ACTION_PERFORMED, "doCancel");
		addBinding(gui.btOk, EventType.ACTION_PERFORMED, "doOk");
		addBinding(gui.jlFamilies, EventType.MOUSE_RELEASED, "doGroupSel");
		addBinding(gui.jlProcessors, EventType.MOUSE_RELEASED, "doProcSel");
		addBinding(gui.jlFamilies, EventType.KEY_RELEASED, "doGroupSel");
		addBinding(gui.jlProcessors, EventType.KEY_RELEASED, "doProcSel");
		addBinding(gui.tfName, EventType.KEY_RELEASED, "enableOkButton");
		// Setting the selection in code fires none of the mouse or key bindings, so doGroupSel is
		// called directly to fill the processor list.
		gui.jlFamilies.setSelectedIndex(0);
		doGroupSel();
		run();
	}
	
	
// -------------------------------------------------------------------
// Action and internal methods
// -------------------------------------------------------------------

    public void doGroupSel() {
    	String groupName = groupsListModel.getElementAt(gui.jlFamilies.getSelectedIndex());
    	// The processors of the chosen group, looked up by its name.
    	Set<String> procs = pdefs.getProcsForGroup().get(groupName); 
		procsListModel.update(procs);
		gui.lblFamilyName.setText(groupName);
		gui.tpHelp.setText(EMPTY_HTML);
		gui.jlProcessors.setSelectedIndex(-1);
		gui.jlProcessors.getSelectionModel().removeSelectionInterval(0, 500);
		gui.jlProcessors.updateUI();
		gui.lblFamilyName.updateUI();
    	gui.lblIcon.setIcon(new ImageIcon(IconSet.getIcon(groupName)));
		// The previous choice is dropped, so OK stays disabled until a processor in the new group
		// is picked.
		signature = null;
        enableOkButton();
    }

    public void doProcSel() {
    	int sel = gui.jlProcessors.getSelectedIndex();
    	// With no processor selected the previous signature and help are left as they are.
    	if (sel < 0) return;
    	group = groupsListModel.getElementAt(gui.jlFamilies.getSelectedIndex());
    	String procName = procsListModel.getElementAt(sel);
		// For example, group "IO" and processor "Reader" give "IO/Reader", the key into
		// getProcessors.
		signature = group + "/" + procName;
    	gui.tpHelp.setText(pdefs.getProcessors().get(signature).getHelp().getHelp());
    	gui.tpHelp.updateUI();
        enableOkButton();
    }
    
    public void doCancel() {
        gui.dispose();
    }

    public void doOk() {
        isConfirmed = true;
        name = gui.tfName.getText();
        createErrorChannel = gui.cbErrorChannel.isSelected();
        gui.dispose();
    }
    
    public void enableOkButton() {
        // Both a non-blank name and a chosen signature are required.
        boolean active = !gui.tfName.getText().trim().isEmpty();
        active &= signature != null;
        gui.btOk.setEnabled(active);
    }
}
