/*
 * Builds the comment editor's widgets and layout; the text area and Ok button are public for the
 * companion class to fill, read and bind. The scroll pane takes all extra space in both directions
 * while Ok stays at the trailing edge below it.
 */
package eu.belbetra.tools.flow.gui.generated;

import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;

/**
 * Comment editor: a text area and an Ok button; closing the window cancels.
 */
public class CommentsDialog extends JDialog {
    private static final long serialVersionUID = -3817712468950124570L;

    public final JTextArea taComment = new JTextArea(10, 40);
    public final JButton btOk = new JButton("Ok");

    public CommentsDialog(Frame parent, boolean modal) {
        super(parent, modal);

        JScrollPane jScrollPane1 = new JScrollPane(taComment);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Comments");
        setLocationByPlatform(true);
        // The dialog is made modal regardless of the modal argument.
        setModal(true);

        // Wrapping at word boundaries keeps long comments inside the visible width without a
        // horizontal scroll bar.
        taComment.setLineWrap(true);
        taComment.setWrapStyleWord(true);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(jScrollPane1)
                    .addComponent(btOk))
                .addContainerGap()
        );
        // No size limits are given for the scroll pane, so it stretches vertically as the dialog
        // grows.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(btOk)
                .addContainerGap()
        );

        pack();
    }
}
