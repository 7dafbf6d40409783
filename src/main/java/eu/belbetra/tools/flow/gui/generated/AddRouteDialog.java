/*
 * Builds the route chooser's widgets and GroupLayout. The fields are public so a companion class
 * can fill the combo box, read the choice and bind the Ok button. Labels sit in one column and the
 * controls in a second, trailing-aligned column, so Ok lines up with the right edge of the inputs.
 */
package eu.belbetra.tools.flow.gui.generated;

import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

/**
 * Route chooser: a processor picked from the combo box, or any route typed in the field; closing
 * the window cancels.
 */
public class AddRouteDialog extends JDialog {
    private static final long serialVersionUID = 1908458861950297816L;

    public final JComboBox<String> cbProcs = new JComboBox<String>();
    public final JTextField tfRoute = new JTextField(25);
    public final JButton btOk = new JButton("Ok");

    public AddRouteDialog(Frame parent, boolean modal) {
        super(parent, modal);

        JLabel lblProcs = new JLabel("Processor:");
        JLabel lblRoute = new JLabel("Route:");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Add route");
        setLocationByPlatform(true);
        // Whatever modal value the caller passes to the constructor, the dialog ends up modal, so
        // showing it blocks until it closes.
        setModal(true);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(lblProcs)
                    .addComponent(lblRoute))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(cbProcs)
                    .addComponent(tfRoute)
                    .addComponent(btOk))
                .addContainerGap()
        );
        // Each row aligns its label and control on the text baseline; PREFERRED_SIZE as the
        // maximum keeps the combo box and field from growing taller when the dialog is resized.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(lblProcs)
                    .addComponent(cbProcs, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(lblRoute)
                    .addComponent(tfRoute, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(btOk)
                .addContainerGap()
        );

        // Sizes the dialog to the preferred sizes of the layout, so it has to come after both
        // groups are set.
        pack();
    }
}
