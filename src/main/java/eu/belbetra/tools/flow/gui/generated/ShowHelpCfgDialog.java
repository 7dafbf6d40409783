/*
 * Shows an HTML help text in a scrolling pane with a checkbox underneath that mirrors a fixed
 * scriptable flag. Each constructor builds the widgets, loads the text, stores the flag, aligns
 * the checkbox and then shows the dialog. Because initComponents forces modality, setVisible(true)
 * blocks the constructor until the user closes the window.
 */
package eu.belbetra.tools.flow.gui.generated;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;

public class ShowHelpCfgDialog extends JDialog {
 
   private static final long serialVersionUID = 5154441736431901420L;

   public ShowHelpCfgDialog(Frame parent, boolean modal, String help, boolean scriptable) {
      super(parent, modal);
      // initComponents can use tpHelp and cbScriptable because field initializers run before this
      // body; scriptable is assigned afterwards, but the listener reads it only on user clicks,
      // which cannot happen before setVisible.
      initComponents();
      tpHelp.setText(help);
      this.scriptable = scriptable;
      // The checkbox is aligned before setVisible because on a modal dialog setVisible does not
      // return until the window closes, so anything after it would run too late.
      realignCBToScriptable();
      setVisible(true);
   }
   
   public ShowHelpCfgDialog(Dialog parent, boolean modal, String help, boolean scriptable) {
      super(parent, modal);
      initComponents();
      tpHelp.setText(help);
      this.scriptable = scriptable;
      realignCBToScriptable();
      setVisible(true);
   }
  
   private void initComponents() {

      JScrollPane jScrollPane1 = new JScrollPane();

      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      setTitle("Help");
      setLocationByPlatform(true);
      // setModal(true) overrides the modal argument passed to either constructor.
      setModal(true);

      // The HTML content type is set before setText so the help string is parsed as HTML rather
      // than shown as plain text.
      tpHelp.setContentType("text/html");
      tpHelp.setEditable(false);
      jScrollPane1.setViewportView(tpHelp);

      GroupLayout layout = new GroupLayout(this.getContentPane());
      layout.setHorizontalGroup(
          layout.createParallelGroup(Alignment.LEADING)
              .addGroup(layout.createSequentialGroup()
                  .addGap(6)
                  .addComponent(cbScriptable, GroupLayout.DEFAULT_SIZE, 388, Short.MAX_VALUE)
                  .addContainerGap())
              .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
      );
      
      // the checkbox only displays the flag: any user change is reverted
      cbScriptable.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               ShowHelpCfgDialog.this.realignCBToScriptable();
            }
         });
      
      cbScriptable.setToolTipText("This configuration can contain a Lua script");
      layout.setVerticalGroup(
          layout.createParallelGroup(Alignment.LEADING)
              .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                  .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 263, Short.MAX_VALUE)
                  .addPreferredGap(ComponentPlacement.UNRELATED)
                  .addComponent(cbScriptable)
                  .addContainerGap())
      );
      
      this.getContentPane().setLayout(layout);

      pack();
   }

   /**
    * Forces the checkbox back to the stored flag. For example, with scriptable false, a user tick
    * makes isSelected() true, so setSelected(false) clears it again; when both already match,
    * nothing is called.
    */
   protected void realignCBToScriptable() {
      if (scriptable != cbScriptable.isSelected())
         cbScriptable.setSelected(this.scriptable);            
   }
     
   private final boolean scriptable;
   private final JTextPane tpHelp = new JTextPane();
   private final JCheckBox cbScriptable = new JCheckBox("This config is scriptable");
   
}
