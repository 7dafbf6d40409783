/*
 * Edits a RoutingRule in place: its condition text and two route sets, one for a true result and
 * one for a false result. The add and delete buttons change the rule's sets directly and then
 * rebuild the matching list model. New routes come from AddRouteDialogCompanion. The condition is
 * written back only when Close is pressed.
 */
package eu.belbetra.tools.flow.gui;

import eu.belbetra.tools.flow.gui.generated.ConditionDialog;
import eu.belbetra.tools.flow.gui.models.StringListModel;
import eu.belbetra.tools.flow.objects.routingrules.RoutingRule;

import it.aton.proj.libs.aclient.gui.EventType;
import it.aton.proj.libs.aclient.gui.WindowDecorator;

import java.awt.Frame;
import java.util.Set;

import javax.swing.JList;

public class ConditionDialogCompanion extends WindowDecorator {

  /**
   * Initialized after super(...), which has already set super.gui.
   */
  private final ConditionDialog gui = (ConditionDialog)super.gui;
  private final Frame parent;
  private final RoutingRule rr;
  private final StringListModel lmIfTrue, lmIfFalse;

  public ConditionDialogCompanion(Frame parent, RoutingRule rr) {
    super(new ConditionDialog(parent, true));
    this.parent = parent;
    this.rr = rr;
    // A null condition shows as an empty field.
    gui.tfCondition.setText(ifNull(rr.getCondition()));

    lmIfTrue = new StringListModel();
    gui.jlsIfTrue.setModel(lmIfTrue);
    lmIfTrue.update(rr.getIfTrue());

    lmIfFalse = new StringListModel();
    gui.jlsIfFalse.setModel(lmIfFalse);
    lmIfFalse.update(rr.getIfFalse());

    addBinding(gui.btAddIfTrue, EventType.ACTION_PERFORMED, "doAddIfTrue");
    addBinding(gui.btAddIfFalse, EventType.ACTION_PERFORMED, "doAddIfFalse");
    addBinding(gui.btDelIfTrue, EventType.ACTION_PERFORMED, "doDelIfTrue");
    addBinding(gui.btDelIfFalse, EventType.ACTION_PERFORMED, "doDelIfFalse");
    addBinding(gui.btClose, EventType.ACTION_PERFORMED, "doClose");
    run();
  }

  private static String ifNull(String condition) {
    if(condition == null) return "";
    else return condition;
  }

  public void doAddIfTrue() {
    doAdd(rr.getIfTrue(), gui.jlsIfTrue);
  }

  public void doAddIfFalse() {
    doAdd(rr.getIfFalse(), gui.jlsIfFalse);
  }

  /**
   * The routes are a Set, so adding a route that is already there changes nothing. The model is
   * rebuilt from the set each time.
   */
  private void doAdd(Set<String> list, JList<String> jlist) {
    String toAdd = new AddRouteDialogCompanion(this.parent).getRoute();
    if(toAdd != null) {
      list.add(toAdd);
      ((StringListModel)jlist.getModel()).update(list);
      jlist.updateUI();
    }
  }

  public void doDelIfTrue() {
    doDel(rr.getIfTrue(), gui.jlsIfTrue);
  }

  public void doDelIfFalse() {
    doDel(rr.getIfFalse(), gui.jlsIfFalse);
  }

  private void doDel(Set<String> list, JList<String> jlist) {
    int sel = jlist.getSelectedIndex();
    // -1 means no row is selected.
    if(sel < 0) return;
    String toDel = jlist.getModel().getElementAt(sel);
    if(toDel != null) {
      // Removal goes by route name from the rule's set; the list is then rebuilt from what
      // remains.
      list.remove(toDel);
      ((StringListModel)jlist.getModel()).update(list);
      jlist.updateUI();
    }
  }

  public void doClose() {
    // Trimmed text is stored, so an empty field sets "" rather than null.
    String condition = gui.tfCondition.getText().trim();
    rr.setCondition(condition);
    gui.dispose();
  }

}
