/*
 * Modal dialog for editing a comment text. The public comment field is filled only when OK is
 * pressed; otherwise it stays null rather than keeping the text passed in.
 */
package eu.belbetra.tools.flow.gui;

import eu.belbetra.tools.flow.gui.generated.CommentsDialog;

import it.aton.proj.libs.aclient.gui.EventType;
import it.aton.proj.libs.aclient.gui.WindowDecorator;

import javax.swing.JFrame;

public class CommentsDialogCompanion extends WindowDecorator {

  /**
   * Field initializers run after super(...), so super.gui is already set here.
   */
  private final CommentsDialog gui = (CommentsDialog)super.gui;

  public String comment;

  public CommentsDialogCompanion(JFrame parent, String comment) {
    super(new CommentsDialog(parent, true));
    gui.taComment.setText(comment);
    addBinding(gui.btOk, EventType.ACTION_PERFORMED, "doOk");
    run();
  }

  public void doOk() {
    this.comment = gui.taComment.getText();
    gui.dispose();
  }

}
