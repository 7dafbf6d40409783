/*
 * Shows an HTML help string in a read-only text pane inside a scroll pane that fills the dialog.
 * The two constructors differ only in the owner type. initComponents forces modality, so
 * setVisible(true) at the end blocks the constructor until the dialog is closed.
 */
package eu.belbetra.tools.flow.gui.generated;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class ShowHelpDialog extends JDialog {
 
   private static final long serialVersionUID = 5154441736431901420L;

   public ShowHelpDialog(Frame parent, boolean modal, String help) {
      super(parent, modal);
      initComponents();
      // The content type is already text/html from initComponents, so the string is rendered as
      // HTML.
      tpHelp.setText(help);
      
      setVisible(true);
   }
   
   public ShowHelpDialog(Dialog parent, boolean modal, String help) {
      super(parent, modal);
      initComponents();
      tpHelp.setText(help);
      
      setVisible(true);
   }
  
   private void initComponents() {

      JScrollPane jScrollPane1 = new JScrollPane();

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Help");
      setLocationByPlatform(true);
      setModal(true);

      tpHelp.setContentType("text/html");
      tpHelp.setEditable(false);
      jScrollPane1.setViewportView(tpHelp);

      GroupLayout layout = new GroupLayout(this.getContentPane());
      this.getContentPane().setLayout(layout);
      // The scroll pane is the only component and stretches in both directions from a preferred
      // 400 by 300.
      layout.setHorizontalGroup(
         layout.createParallelGroup(Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
      );
      layout.setVerticalGroup(
         layout.createParallelGroup(Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
      );

      pack();
   }
   
   public final JTextPane tpHelp = new JTextPane();

}
