/*
 * Modal dialog for entering one route. A sorted combo offers the names of processor entities that
 * can receive routes, and picking one copies its name into the editable text field. getRoute
 * yields the trimmed text after OK, or null.
 */
package eu.belbetra.tools.flow.gui;

import eu.belbetra.tools.flow.gui.generated.AddRouteDialog;
import eu.belbetra.tools.flow.gui.models.CollectionComboModel;
import eu.belbetra.tools.flow.objects.EntitySet;
import eu.belbetra.tools.flow.objects.entities.Entity;

import it.aton.proj.libs.aclient.gui.EventType;
import it.aton.proj.libs.aclient.gui.WindowDecorator;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddRouteDialogCompanion extends WindowDecorator {

  private final AddRouteDialog gui;
  /**
   * Stays null unless OK is pressed with non-blank text.
   */
  private String route = null;

  public AddRouteDialogCompanion(Frame parent) {
    super(new AddRouteDialog(parent, true));
    this.gui = (AddRouteDialog)super.gui;
    List<String>entities = new ArrayList<>();
    for(Entity ent : EntitySet.instance.getEntities()) {
      if(ent.getType() == Entity.Type.PROCESSOR) {
        if(ent.canReceiveRoutes()) entities.add(ent.getName());
      }
    }
    Collections.sort(entities);
    gui.cbProcs.setModel(new CollectionComboModel(entities));
    addBinding(gui.btOk, EventType.ACTION_PERFORMED, "doOk");
    addBinding(gui.cbProcs, EventType.ACTION_PERFORMED, "doProcsChoice");
    run();
  }

  public void doOk() {
    String ret = gui.tfRoute.getText();
    ret = ret.trim();
    // Blank input warns and still closes the dialog, leaving route null.
    if(ret.isEmpty()) this.reportWarning("Route cannot be empty");
    else this.route = ret;
    gui.dispose();
  }

  public void doProcsChoice() {
    gui.tfRoute.setText((String)gui.cbProcs.getSelectedItem());
  }

  public String getRoute() {
    return this.route;
  }

}
