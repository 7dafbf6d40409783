/*
 * Builds the XML routing editor: a public text area and Ok and Cancel buttons, whose text and
 * actions a companion class handles. The area, 20 rows by 60 columns, sits in a scroll pane that
 * fills the dialog, with the buttons side by side at the trailing edge below.
 */
package eu.belbetra.tools.flow.gui.generated;

import java.awt.Font;
import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;

/**
 * Editor of the routing rules as XML, with Ok and Cancel.
 */
public class XMLRoutingDialog extends JDialog {
    private static final long serialVersionUID = 8251645320788710063L;

    public final JTextArea taXML = new JTextArea(20, 60);
    public final JButton btOk = new JButton("Ok");
    public final JButton btCancel = new JButton("Cancel");

    public XMLRoutingDialog(Frame parent, boolean modal) {
        super(parent, modal);

        // Line wrapping is left off, so long XML lines scroll sideways in this pane.
        JScrollPane jScrollPane1 = new JScrollPane(taXML);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Routing rules (XML)");
        setLocationByPlatform(true);
        // Made modal regardless of the modal argument.
        setModal(true);

        // A monospaced font keeps XML indentation aligned in columns.
        taXML.setFont(new Font("Monospaced", Font.PLAIN, 12));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(jScrollPane1)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(btOk)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(btCancel)))
                .addContainerGap()
        );
        // No size limits are given for the scroll pane, so it takes the extra height, while the
        // buttons share one baseline row.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(btOk)
                    .addComponent(btCancel))
                .addContainerGap()
        );

        pack();
    }
}
