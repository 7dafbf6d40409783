/*
 * Modal search over all entities except labels. It matches the filter text case-insensitively
 * against names, and optionally against comments and processor configuration values. doFilter
 * rebuilds the sorted name list on each key release and checkbox toggle. OK or a double-click
 * resolves the chosen name into the public entity field, which otherwise stays null.
 */
package eu.belbetra.tools.flow.gui;

import eu.belbetra.tools.flow.gui.generated.FindDialog;
import eu.belbetra.tools.flow.objects.EntitySet;
import eu.belbetra.tools.flow.objects.entities.Entity;
import eu.belbetra.tools.flow.objects.entities.Processor;

import it.aton.proj.libs.aclient.gui.EventType;
import it.aton.proj.libs.aclient.gui.WindowDecorator;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;

public class FindDialogCompanion extends WindowDecorator {

  private final FindDialog gui;
  private final DefaultListModel<String> model = new DefaultListModel<>();
  private final List<String> filteredList = new ArrayList<>();

  public Entity entity;

  public FindDialogCompanion(Frame parent) {
    super(new FindDialog(parent, true));
    gui = (FindDialog)super.gui;
    gui.lsEntities.setModel(model);
    // The first fill runs with an empty filter, listing every non-label entity.
    doFilter();
    addBinding(gui.tfFilter, EventType.KEY_RELEASED, "doFilter");
    addBinding(gui.cbLookInCfg, EventType.ACTION_PERFORMED, "doFilter");
    addBinding(gui.cbLookInComments, EventType.ACTION_PERFORMED, "doFilter");
    addBinding(gui.btnOk, EventType.ACTION_PERFORMED, "doOk");
    addBinding(gui.lsEntities, EventType.MOUSE_CLICK, "doDblClick");
    run();
  }

  public void doFilter() {
    filteredList.clear();
    // Both the filter and the candidate text are upper-cased, so "abc" matches "ABC".
    String filter = gui.tfFilter.getText().toUpperCase();
    for(Entity ent : EntitySet.instance.getEntities()) {
      if(ent.getType() == Entity.Type.LABEL) continue;
      if(filter.isEmpty()) {
        filteredList.add(ent.getName());
        continue;
      }
      if(ent.getName().toUpperCase().contains(filter)) {
        filteredList.add(ent.getName());
        continue;
      }
      // Checks run in order, and each match continues the loop, so an entity is added at most
      // once.
      if(gui.cbLookInComments.isSelected() && ent.getComment() != null && ent.getComment().toUpperCase().contains(filter)) {
        filteredList.add(ent.getName());
        continue;
      }
      if(gui.cbLookInCfg.isSelected() && ent.getType() == Entity.Type.PROCESSOR) {
        // break stops at the first matching value, so a processor with several matches appears
        // once.
        for(String cfgValue : (((Processor)ent).getConfigs()).values()) if(cfgValue.toUpperCase().contains(filter)) {
          filteredList.add(ent.getName());
          break;
        }
      }
    }
    // Sorted in plain String order, which is case-sensitive.
    Collections.sort(filteredList);
    model.clear();
    for(String name : filteredList) model.addElement(name);
    gui.lsEntities.updateUI();
  }

  public void doOk() {
    String selected = gui.lsEntities.getSelectedValue();
    if(selected == null) {
      // Reports the error and leaves the dialog open.
      this.reportError("No entity selected");
      return;
    }
    entity = EntitySet.instance.getEntityByName(selected);
    gui.dispose();
  }

  public void doDblClick(MouseEvent me) {
    if(me.getClickCount() != 2) return;
    this.doOk();
  }

}
