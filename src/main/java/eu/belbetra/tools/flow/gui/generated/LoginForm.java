/*
 * Builds the login window's fields and layout, leaving their reading and the Login action to a
 * companion class through the public fields. Labels form one column and the inputs a second; the
 * host field spans that column, while the port field, check box and button keep their own widths,
 * with Login pushed to the trailing edge.
 */
package eu.belbetra.tools.flow.gui.generated;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.WindowConstants;

/**
 * Login window: server host and port, a compression check box and the Login button. Closing it
 * ends the program.
 */
public class LoginForm extends JFrame {
    private static final long serialVersionUID = -1432998755305728650L;

    public final JTextField tfHost = new JTextField(20);
    /**
     * Six columns wide; the layout holds it at its preferred size, so it stays narrower than the
     * 20-column host field.
     */
    public final JTextField tfPort = new JTextField(6);
    /**
     * Its state is only read by other code; nothing here sets it, so it starts unchecked.
     */
    public final JCheckBox cbCompression = new JCheckBox("Use compression");
    public final JButton btLogin = new JButton("Login");

    public LoginForm() {
        JLabel lblHost = new JLabel("Host:");
        JLabel lblPort = new JLabel("Port:");

        // Closing this window exits the JVM, unlike the dialogs here, which are only disposed.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle("Flow");
        setLocationByPlatform(true);
        // Not resizable, so the size from pack() below is the final one.
        setResizable(false);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(lblHost)
                    .addComponent(lblPort))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(tfHost)
                    .addComponent(tfPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cbCompression)
                    .addComponent(btLogin, Alignment.TRAILING))
                .addContainerGap()
        );
        // Host and port rows align on the baseline with fixed-height fields; UNRELATED puts a
        // wider gap before the Login button than between the rows.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(lblHost)
                    .addComponent(tfHost, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(lblPort)
                    .addComponent(tfPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(cbCompression)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(btLogin)
                .addContainerGap()
        );

        pack();
    }
}
