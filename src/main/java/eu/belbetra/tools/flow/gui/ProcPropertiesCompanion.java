/*
 * Edits a processor's configuration entries and routing rules on working copies (a sorted map of
 * configs and a cloned RoutingRules), and writes them back to the processor only on apply. The
 * constructor fills the window, binds each button to a handler method by name, and opens the
 * window. Selecting a table row runs changeSel, which loads that entry's value into the text area
 * and records its key in lastConfig. The document listener then writes each edit of the text area
 * back into localCfgs under that key. Closing compares the working copies with the processor and
 * asks before discarding differences, and the ApplyManager hears of each apply and close.
 */
package eu.belbetra.tools.flow.gui;

import eu.belbetra.libs.abclibs.exceptions.ABCLibException;
import eu.belbetra.libs.commons.util.misc.GeneralUtils;
import eu.belbetra.tools.flow.Flow;
import eu.belbetra.tools.flow.gui.generated.ProcProperties;
import eu.belbetra.tools.flow.gui.generated.ShowHelpCfgDialog;
import eu.belbetra.tools.flow.gui.models.DynConfigCellRenderer;
import eu.belbetra.tools.flow.gui.models.RuleTableModel;
import eu.belbetra.tools.flow.gui.models.StringListModel;
import eu.belbetra.tools.flow.gui.models.TransformingMapTableModel;
import eu.belbetra.tools.flow.objects.ProcessorDefinitions;
import eu.belbetra.tools.flow.objects.definitions.ConfigDef;
import eu.belbetra.tools.flow.objects.definitions.ProcessorDef;
import eu.belbetra.tools.flow.objects.entities.Processor;
import eu.belbetra.tools.flow.objects.routingrules.RoutingRule;
import eu.belbetra.tools.flow.objects.routingrules.RoutingRules;
import eu.belbetra.tools.flow.utils.IconSet;
import eu.belbetra.tools.flow.utils.ManagedWindow;

import it.aton.proj.libs.aclient.gui.EventType;

import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Processor properties companion
 */
public class ProcPropertiesCompanion extends ManagedWindow implements ListSelectionListener {

    private final ProcProperties gui;
    private final Map<String, ConfigDef> cfgDefs;

    /**
     * Receives onApply after each successful apply, and onClose with the window key once the
     * window has closed.
     */
    public static interface ApplyManager {
	void onApply();

	void onClose(String key);
    }

    private class MyDocListener implements DocumentListener {
	/**
	 * Kept false while changeSel rewrites the text area itself, so loading a value is not written
	 * back as an edit; it becomes true only once lastConfig names the loaded key.
	 */
	public boolean active = false;

	@Override
	public void removeUpdate(DocumentEvent e) {
	    if (active)
		change();
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
	    if (active)
		change();
	}

	/**
	 * Stores the whole text area as the value of the entry named by lastConfig, then repaints the
	 * table so the value column shows the edit.
	 */
	private void change() {
	    if (lastConfig != null)
		localCfgs.put(lastConfig, gui.taConfig.getText());
	    gui.tblConfigs.updateUI();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
	    // Needless
	}
    }

    private final Processor processor;
    private final ProcessorDef procDef;
    /**
     * Working copy of the processor's configs, edited by both the table model and the text area,
     * and compared with the processor's own map to detect changes.
     */
    private final Map<String, String> localCfgs;

    private final MyDocListener docListener = new MyDocListener();

    private final ApplyManager applyManager;
    /**
     * Replaced as a whole by doXMLIO; every other handler changes it in place.
     */
    private RoutingRules localRoutingRule;
    private final StringListModel lmDirect;
    private final StringListModel lmError;

    public ProcPropertiesCompanion(final Processor processor, final ApplyManager applyManager) {
	super(new ProcProperties(), Flow.ICON);
	gui = (ProcProperties) super.gui;
	this.processor = processor;

	cfgDefs = ProcessorDefinitions.instance.getProcessors().get(processor.getSignature()).getConfigDefs();
	localRoutingRule = processor.getRoutingRule().clone();

	this.applyManager = applyManager;

	localCfgs = new TreeMap<String, String>();

	lmDirect = new StringListModel();
	gui.jlsDirect.setModel(lmDirect);

	lmError = new StringListModel();
	gui.jlsErrors.setModel(lmError);

	gui.setTitle(gui.getTitle() + " \"" + processor.getName() + '"');
	gui.lblName.setText(processor.getName());
	gui.lblSignature.setText(processor.getSignature());

	localCfgs.putAll(processor.getConfigs());
	TransformingMapTableModel mdl = new TransformingMapTableModel(localCfgs,
		new TransformingMapTableModel.KeyChangeManager() {
	    @Override
	    public void keyChanged(String oldKey, String newKey) {
		if (lastConfig != null && lastConfig.equals(oldKey))
		    lastConfig = newKey;
		SwingUtilities.invokeLater(new Runnable() {
		    @Override
		    public void run() {
			gui.tblConfigs.updateUI();
		    }
		});
	    }
	});

	gui.tblConfigs.setModel(mdl);
	gui.tblConfigs.getColumnModel().getColumn(1).setCellRenderer(new DynConfigCellRenderer());
	// Stops a pending cell edit when the table loses focus, so a half-typed key or value still
	// reaches localCfgs before a button handler reads it.
	gui.tblConfigs.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

	gui.lblIcon.setIcon(new ImageIcon(IconSet.getIcon(processor.getSignature())));

	procDef = ProcessorDefinitions.instance.getProcessors().get(processor.getSignature());
	gui.tpHelp.setText(procDef.getHelp().getHelp());

	// End of the basic stuff

	addBinding(gui.btOk, EventType.ACTION_PERFORMED, "doOk");
	addBinding(gui.btApply, EventType.ACTION_PERFORMED, "doApply");
	addBinding(gui.btClose, EventType.ACTION_PERFORMED, "close");

	addBinding(gui.btAddConfig, EventType.ACTION_PERFORMED, "doAddConfig");
	addBinding(gui.btRemoveConfig, EventType.ACTION_PERFORMED, "doDelConfig");
	addBinding(gui.btInfoConfig, EventType.ACTION_PERFORMED, "doHelpConfig");
	gui.taConfig.getDocument().addDocumentListener(docListener);
	gui.tblConfigs.getSelectionModel().addListSelectionListener(this);
	// Stays read-only until changeSel finds a selected row.
	gui.taConfig.setEditable(false);

	gui.tblRules.setModel(new RuleTableModel(localRoutingRule));

	addBinding(gui.btXMLIO, EventType.ACTION_PERFORMED, "doXMLIO");
	addBinding(gui.btAddDirect, EventType.ACTION_PERFORMED, "doAddDirect");
	addBinding(gui.btAddError, EventType.ACTION_PERFORMED, "doAddError");
	addBinding(gui.btDelDirect, EventType.ACTION_PERFORMED, "doDelDirect");
	addBinding(gui.btDelError, EventType.ACTION_PERFORMED, "doDelError");
	addBinding(gui.tblRules, EventType.MOUSE_CLICK, "doModRule");
	addBinding(gui.btAddRule, EventType.ACTION_PERFORMED, "doAddRule");
	addBinding(gui.btDelRule, EventType.ACTION_PERFORMED, "doDelRule");

	updateRoutingRulesElements();
	run();
    }

    @Override
    public void close() {
	String xmlLocal = localRoutingRule.toXML();
	String current = processor.getRoutingRule().toXML();
	// Routing rules are compared through their XML form and configs by map equality; since &&
	// binds before ||, the window closes without asking only when both match.
	if (xmlLocal.equals(current) && processor.getConfigs().equals(localCfgs) ||
		askConfirmation("Data has been changed.\r\nDo you want to exit and lose changes?")) {
	    super.close();
	    if (applyManager != null)
		applyManager.onClose(getKey());
	}
    }

    public void doXMLIO() {
	XMLRoutingDialogCompanion dialog = new XMLRoutingDialogCompanion(gui, localRoutingRule.toXML());
	// A null output keeps the current rules; otherwise the table gets a new model, because the old
	// one wraps the replaced rules object.
	if (dialog.getOutput() == null)
	    return;
	localRoutingRule = dialog.getOutput();
	gui.tblRules.setModel(new RuleTableModel(localRoutingRule));
	updateRoutingRulesElements();
    }

    public void doAddDirect() {
	doAdd(localRoutingRule.getDirect(), gui.jlsDirect);
    }

    public void doAddError() {
	doAdd(localRoutingRule.getError(), gui.jlsErrors);
    }

    /**
     * Adds the route to the set inside the routing rule, then refills the list model from that
     * set; adding a route already in the set leaves it unchanged.
     */
    private void doAdd(Set<String> list, JList<String> jlist) {
	String toAdd = new AddRouteDialogCompanion(gui).getRoute();
	if (toAdd != null) {
	    list.add(toAdd);
	    ((StringListModel) jlist.getModel()).update(list);
	    jlist.updateUI();
	}
    }

    public void doDelDirect() {
	doDel(localRoutingRule.getDirect(), gui.jlsDirect);
    }

    public void doDelError() {
	doDel(localRoutingRule.getError(), gui.jlsErrors);
    }

    /**
     * Removes the selected route from the backing set and refills the list; with no selection
     * nothing happens.
     */
    private void doDel(Set<String> list, JList<String> jlist) {
	int sel = jlist.getSelectedIndex();
	if (sel < 0)
	    return;
	String toDel = jlist.getModel().getElementAt(sel);
	if (toDel != null) {
	    list.remove(toDel);
	    ((StringListModel) jlist.getModel()).update(list);
	    jlist.updateUI();
	}
    }

    public void doAddRule() {
	RoutingRule rr = new RoutingRule(localRoutingRule);
	new ConditionDialogCompanion(gui, rr);
	// The new rule is kept only if it has a non-empty condition after the dialog call, so an empty
	// or null condition adds nothing.
	if (rr.getCondition() != null && !rr.getCondition().isEmpty()) {
	    localRoutingRule.getRules().add(rr);
	    updateRoutingRulesElements();
	}
    }

    public void doModRule(MouseEvent evt) {
	// Only a double click edits, and the selected row index is used directly as the index into the
	// rule list.
	if (evt.getClickCount() != 2)
	    return;
	int sel = gui.tblRules.getSelectedRow();
	if (sel < 0)
	    return;
	RoutingRule rr = localRoutingRule.getRules().get(sel);
	new ConditionDialogCompanion(gui, rr);
	if (rr.getCondition() != null && !rr.getCondition().isEmpty()) {
	    localRoutingRule.getRules().set(sel, rr);
	    updateRoutingRulesElements();
	}
    }

    public void doDelRule() {
	int sel = gui.tblRules.getSelectedRow();
	if (sel < 0)
	    return;
	localRoutingRule.getRules().remove(sel);
	updateRoutingRulesElements();
    }

    private void updateRoutingRulesElements() {
	lmDirect.update(localRoutingRule.getDirect());
	gui.jlsDirect.updateUI();
	lmError.update(localRoutingRule.getError());
	gui.jlsErrors.updateUI();
	gui.tblRules.updateUI();
    }

    public void doOk() {
	if (doApply())
	    close();
    }

    /**
     * Each part is written back only when it differs. A failure in setRoutingRule is reported and
     * stops before the configs are touched. If the config step throws, the routing rules already
     * written stay on the processor. In both cases false is returned and onApply is skipped.
     */
    public boolean doApply() {
	try {
	    String xmlLocal = localRoutingRule.toXML();
	    String current = processor.getRoutingRule().toXML();
	    if (!xmlLocal.equals(current)) {
		try {
		    processor.setRoutingRule(localRoutingRule.clone());
		} catch (Exception e) {
		    reportError("Error.");
		    return false;
		}
	    }

	    if (!processor.getConfigs().equals(localCfgs)) {
		// The processor's map is cleared and refilled, so entries deleted locally are removed
		// there as well before the commit.
		processor.getConfigs().clear();
		processor.getConfigs().putAll(localCfgs);
		processor.commitConfigs();
		gui.tblConfigs.updateUI();
	    }
	} catch (ABCLibException e) {
	    reportException(e);
	    return false;
	}
	if (applyManager != null)
	    applyManager.onApply();
	return true;
    }

    public void doAddConfig() {
	AddConfigDialogCompanion dialog = new AddConfigDialogCompanion(gui, localCfgs.keySet(), cfgDefs, procDef.getHelp());
	if (!dialog.isConfirmed)
	    return;
	// Each key the dialog returns gets the placeholder value; put replaces the value of a key that
	// is already present.
	for (String key : dialog.keys)
	    localCfgs.put(key, "<Set the value>");
	gui.tblConfigs.updateUI();
	changeSel();
    }

    public void doDelConfig() {
	try {
	    int keyIdx = gui.tblConfigs.getSelectedRow();
	    if (keyIdx < 0)
		return;
	    String key = (String) gui.tblConfigs.getModel().getValueAt(keyIdx, 0);
	    localCfgs.remove(key);
	} finally {
	    gui.tblConfigs.updateUI();
	    changeSel();
	}
    }

    public void doHelpConfig() {
	int keyIdx = gui.tblConfigs.getSelectedRow();
	if (keyIdx < 0)
	    return;

	String key = (String) gui.tblConfigs.getModel().getValueAt(keyIdx, 0);

	// There's no definition for the key
	if (!cfgDefs.containsKey(key)) {
	    reportWarning("No exact match found. The best match will be shown.");
	    key = GeneralUtils.getMostSimilarString(key, cfgDefs.keySet());
	}

	ConfigDef def = cfgDefs.get(key);

	String help = procDef.getHelp().getCfgHelp(key);
	new ShowHelpCfgDialog(gui, true, help, def.isDynamic());
    }

    /**
     * Key whose value the text area shows, or null when no row is selected; read by the document
     * listener and updated by the key-rename callback.
     */
    private String lastConfig = null;

    @Override
    public void valueChanged(ListSelectionEvent e) {
	// Skips the intermediate events fired while a selection is still being dragged.
	if (e.getValueIsAdjusting())
	    return;
	changeSel();
    }

    private void changeSel() {
	// Turned off first so that the setText calls below do not write the old or empty text into an
	// entry.
	docListener.active = false;
	String key = null;

	int tblSel = gui.tblConfigs.getSelectedRow();
	// A selected row at or past the map size counts as no selection: with 3 entries, row 3 gives 3
	// <= 3 and becomes -1.
	if (localCfgs.size() <= tblSel)
	    tblSel = -1;
	gui.taConfig.setEditable(tblSel >= 0);

	if (tblSel < 0) {
	    gui.taConfig.setText("");
	    lastConfig = null;
	    return;
	}

	key = (String) gui.tblConfigs.getModel().getValueAt(tblSel, 0);
	// A null key leaves the text area as it was, but lastConfig is still set to null.
	if (key != null)
	    gui.taConfig.setText(localCfgs.get(key));

	lastConfig = key;
	docListener.active = true;
    }
}
