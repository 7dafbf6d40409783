/*
 * Builds the label dialog: two radio buttons, each above the input it selects, and an Ok button,
 * all public for a companion class to read and bind. The multiline area sits in a scroll pane that
 * takes the extra height when the dialog grows.
 */
package eu.belbetra.tools.flow.gui.generated;

import java.awt.Frame;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

/**
 * Label text dialog: either a single-line header or a multiline text, chosen with two radio
 * buttons in one group.
 */
public class NewLabelDialog extends JDialog {
    private static final long serialVersionUID = 6359129866503711921L;

    public final JRadioButton rbHeader = new JRadioButton("Header");
    public final JTextField tfHeaderLabel = new JTextField(30);
    public final JRadioButton rbMultiline = new JRadioButton("Multiline text");
    public final JTextArea tpMultiline = new JTextArea(6, 30);
    public final JButton btOk = new JButton("Ok");

    public NewLabelDialog(Frame parent, boolean modal) {
        super(parent, modal);

        // The group makes the two radio buttons exclusive; neither is selected until code or the
        // user chooses one.
        ButtonGroup bgMode = new ButtonGroup();
        bgMode.add(rbHeader);
        bgMode.add(rbMultiline);
        JScrollPane jScrollPane1 = new JScrollPane(tpMultiline);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Label");
        setLocationByPlatform(true);
        // Made modal regardless of the modal argument.
        setModal(true);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Every component shares one leading-aligned column, so the text inputs stretch to its
        // width while Ok alone sits at the trailing edge.
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(rbHeader)
                    .addComponent(tfHeaderLabel)
                    .addComponent(rbMultiline)
                    .addComponent(jScrollPane1)
                    .addComponent(btOk, Alignment.TRAILING))
                .addContainerGap()
        );
        // The header field keeps its preferred height, while the scroll pane starts at 120 pixels
        // and absorbs any extra vertical space; UNRELATED gaps separate the two choices and the
        // button.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(rbHeader)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(tfHeaderLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(rbMultiline)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(btOk)
                .addContainerGap()
        );

        pack();
    }
}
