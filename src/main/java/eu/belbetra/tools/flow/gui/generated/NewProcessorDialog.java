/*
 * Builds the widgets and layout of the processor chooser. Every interactive part is a public
 * field, so a companion class can fill the lists, show the icon, family name and help, and read
 * the name and check box when Ok or Cancel is pressed. The layout is a top band of three scrolled
 * columns with a bottom row beneath them, and the columns share extra space in both directions.
 */
package eu.belbetra.tools.flow.gui.generated;

import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;

/**
 * New processor dialog: families on the left, the processors of the chosen family (with its icon
 * and name) in the middle, the processor's HTML help on the right; below, the name, the error
 * channel check box, Ok and Cancel.
 */
public class NewProcessorDialog extends JDialog {
    private static final long serialVersionUID = -6020117254869128311L;

    public final JList<String> jlFamilies = new JList<String>();
    public final JList<String> jlProcessors = new JList<String>();
    /**
     * Empty at first; the icon and family name shown above the processor list are set by other
     * code.
     */
    public final JLabel lblIcon = new JLabel();
    public final JLabel lblFamilyName = new JLabel();
    public final JTextPane tpHelp = new JTextPane();
    public final JTextField tfName = new JTextField(20);
    public final JCheckBox cbErrorChannel = new JCheckBox("Create error channel");
    public final JButton btOk = new JButton("Ok");
    public final JButton btCancel = new JButton("Cancel");

    public NewProcessorDialog(Frame parent, boolean modal) {
        super(parent, modal);

        // Each list and the help pane get their own scroll pane, which is what the layout places,
        // not the inner components.
        JScrollPane jScrollPane1 = new JScrollPane(jlFamilies);
        JScrollPane jScrollPane2 = new JScrollPane(jlProcessors);
        JScrollPane jScrollPane3 = new JScrollPane(tpHelp);
        JLabel lblName = new JLabel("Name:");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("New processor");
        setLocationByPlatform(true);
        // Made modal regardless of the modal argument.
        setModal(true);

        // Single selection in both lists means each holds at most one chosen family or processor
        // at a time.
        jlFamilies.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jlProcessors.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The help is rendered as HTML and cannot be edited by the user.
        tpHelp.setContentType("text/html");
        tpHelp.setEditable(false);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the top band runs families, then the icon-and-name header over the
        // processor list, then help, at preferred widths of 150, 180 and 320 pixels, each free to
        // grow. The bottom row puts the name field, 200 wide and also growable, before the check
        // box and the two buttons.
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(lblIcon)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(lblFamilyName))
                            .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(lblName)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(tfName, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(cbErrorChannel)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(btOk)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(btCancel)))
                .addContainerGap()
        );
        // Vertically, the family list and help pane start 300 high, and the processor list starts
        // at 250 under the header, whose icon and name are centred on each other. The bottom row
        // is aligned on the text baseline, with the name field held at its preferred height.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(Alignment.CENTER)
                            .addComponent(lblIcon)
                            .addComponent(lblFamilyName))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE))
                    .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(lblName)
                    .addComponent(tfName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cbErrorChannel)
                    .addComponent(btOk)
                    .addComponent(btCancel))
                .addContainerGap()
        );

        pack();
    }
}
