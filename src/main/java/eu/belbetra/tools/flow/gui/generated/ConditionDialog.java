/*
 * Builds a dialog for editing one conditional rule. A text field holds the condition, and two
 * side-by-side panels each pair a single-selection list, one for the true outcome and one for the
 * false outcome, with add and remove icon buttons. The constructor calls initComponents once. That
 * method creates every widget, gives each panel its own GroupLayout, nests both panels in the
 * content pane's layout and packs the window to the resulting preferred size. The widgets are
 * public fields reachable from outside the class, and only the Close button gets a listener here;
 * main shows the dialog on its own.
 */
package eu.belbetra.tools.flow.gui.generated;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class ConditionDialog extends JDialog {
    private static final long serialVersionUID = 6558914450252694343L;

    /**
     * Add and remove buttons for each list; they show an icon and no text.
     */
    public JButton btAddIfFalse;
    public JButton btAddIfTrue;
    public JButton btClose;
    public JButton btDelIfFalse;
    public JButton btDelIfTrue;
    public JList<String> jlsIfFalse;
    public JList<String> jlsIfTrue;
    /**
     * Holds the condition exactly as typed; nothing in this class checks or parses it.
     */
    public JTextField tfCondition;

    /**
     * Passes owner and modality straight to JDialog; with modal true, setVisible(true) blocks its
     * caller until the dialog closes, and every public widget field stays null until
     * initComponents returns.
     */
    public ConditionDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }


    /**
     * Runs once from the constructor and assigns all public widget fields, so a second call would
     * replace them with new widgets that carry none of the listeners attached to the old ones.
     */
    private void initComponents() {

        // Labels, panels, scroll panes and the separator stay local variables; only the controls
        // outside code needs to reach are kept as fields.
        JLabel jLabel1 = new JLabel();
        tfCondition = new JTextField();
        JPanel jPanel2 = new JPanel();
        JLabel jLabel2 = new JLabel();
        JScrollPane jScrollPane6 = new JScrollPane();
        jlsIfTrue = new JList<String>();
        btAddIfTrue = new JButton();
        btDelIfTrue = new JButton();
        JPanel jPanel4 = new JPanel();
        JLabel jLabel4 = new JLabel();
        JScrollPane jScrollPane8 = new JScrollPane();
        jlsIfFalse = new JList<String>();
        btAddIfFalse = new JButton();
        btDelIfFalse = new JButton();
        JSeparator jSeparator1 = new JSeparator();
        btClose = new JButton();

        // Closing the window from its title bar disposes the dialog instead of just hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Conditional rule");
        // Lets the windowing system choose where the dialog first appears, instead of the top-left
        // corner of the screen.
        setLocationByPlatform(true);

        jLabel1.setText("Condition:");

        jLabel2.setText("If true, go to:");

        // At most one entry of the true list can be selected at a time.
        jlsIfTrue.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane6.setViewportView(jlsIfTrue);

        // getResource returns null when the image is missing from the classpath, and the ImageIcon
        // URL constructor then throws a NullPointerException, so /images/list-add.png must be
        // packaged for the dialog to be built.
        btAddIfTrue.setIcon(new ImageIcon(getClass().getResource("/images/list-add.png"))); // NOI18N
        // A 3-pixel empty border replaces the default button border, keeping the icon-only button
        // compact.
        btAddIfTrue.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        // Not focusable, so clicking the button leaves keyboard focus where it was, in the list or
        // the text field.
        btAddIfTrue.setFocusable(false);
        btAddIfTrue.setHorizontalTextPosition(SwingConstants.CENTER);
        btAddIfTrue.setVerticalTextPosition(SwingConstants.BOTTOM);

        btDelIfTrue.setIcon(new ImageIcon(getClass().getResource("/images/list-remove.png"))); // NOI18N
        btDelIfTrue.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        btDelIfTrue.setFocusable(false);
        btDelIfTrue.setHorizontalTextPosition(SwingConstants.CENTER);
        btDelIfTrue.setVerticalTextPosition(SwingConstants.BOTTOM);

        // The true panel has its label on top, then the list with its add and remove buttons
        // stacked to its right.
        GroupLayout gl_jPanel2 = new GroupLayout(jPanel2);
        jPanel2.setLayout(gl_jPanel2);
        // Horizontally the scroll pane starts at 166 pixels and takes all extra width, while the
        // button column keeps its preferred width, so widening the panel widens only the list.
        gl_jPanel2.setHorizontalGroup(
            gl_jPanel2.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_jPanel2.createSequentialGroup()
                    .addGroup(gl_jPanel2.createParallelGroup(Alignment.LEADING)
                        .addComponent(jLabel2)
                        .addGroup(Alignment.TRAILING, gl_jPanel2.createSequentialGroup()
                            .addComponent(jScrollPane6, GroupLayout.DEFAULT_SIZE, 166, Short.MAX_VALUE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(gl_jPanel2.createParallelGroup(Alignment.LEADING)
                                .addComponent(btAddIfTrue)
                                .addComponent(btDelIfTrue))))
                    .addContainerGap())
        );
        // Vertically the buttons stay at the top, because the stretchable gap of 95 after them
        // absorbs the space below; the list starts at 147 pixels and grows with the panel.
        gl_jPanel2.setVerticalGroup(
            gl_jPanel2.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_jPanel2.createSequentialGroup()
                    .addComponent(jLabel2)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(gl_jPanel2.createParallelGroup(Alignment.LEADING)
                        .addGroup(gl_jPanel2.createSequentialGroup()
                            .addComponent(btAddIfTrue)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(btDelIfTrue)
                            .addContainerGap(95, Short.MAX_VALUE))
                        .addComponent(jScrollPane6, GroupLayout.DEFAULT_SIZE, 147, Short.MAX_VALUE))
                        )
        );

        // The false panel repeats the true panel widget for widget; its list starts at 165 pixels
        // wide instead of 166.
        jLabel4.setText("If false, go to:");

        jlsIfFalse.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane8.setViewportView(jlsIfFalse);

        // Uses the same icon resources as the true-list buttons, so the same classpath requirement
        // applies.
        btAddIfFalse.setIcon(new ImageIcon(getClass().getResource("/images/list-add.png"))); // NOI18N
        btAddIfFalse.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        btAddIfFalse.setFocusable(false);
        btAddIfFalse.setHorizontalTextPosition(SwingConstants.CENTER);
        btAddIfFalse.setVerticalTextPosition(SwingConstants.BOTTOM);

        btDelIfFalse.setIcon(new ImageIcon(getClass().getResource("/images/list-remove.png"))); // NOI18N
        btDelIfFalse.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        btDelIfFalse.setFocusable(false);
        btDelIfFalse.setHorizontalTextPosition(SwingConstants.CENTER);
        btDelIfFalse.setVerticalTextPosition(SwingConstants.BOTTOM);

        GroupLayout gl_jPanel4 = new GroupLayout(jPanel4);
        jPanel4.setLayout(gl_jPanel4);
        gl_jPanel4.setHorizontalGroup(
            gl_jPanel4.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_jPanel4.createSequentialGroup()
                    .addGroup(gl_jPanel4.createParallelGroup(Alignment.LEADING)
                        .addComponent(jLabel4)
                        .addGroup(Alignment.TRAILING, gl_jPanel4.createSequentialGroup()
                            .addComponent(jScrollPane8, GroupLayout.DEFAULT_SIZE, 165, Short.MAX_VALUE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(gl_jPanel4.createParallelGroup(Alignment.LEADING)
                                .addComponent(btAddIfFalse)
                                .addComponent(btDelIfFalse))))
                    .addContainerGap())
        );
        gl_jPanel4.setVerticalGroup(
            gl_jPanel4.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_jPanel4.createSequentialGroup()
                    .addComponent(jLabel4)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(gl_jPanel4.createParallelGroup(Alignment.LEADING)
                        .addGroup(gl_jPanel4.createSequentialGroup()
                            .addComponent(btAddIfFalse)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(btDelIfFalse)
                            .addContainerGap(95, Short.MAX_VALUE))
                        .addComponent(jScrollPane8, GroupLayout.DEFAULT_SIZE, 147, Short.MAX_VALUE))
                )
        );

        btClose.setText("Close");
        // Forwards Close clicks to btCloseActionPerformed; it is the only listener set up in this
        // class.
        btClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btCloseActionPerformed(evt);
            }
        });

        // The content pane stacks, top to bottom, the condition row, an 18-pixel gap, the two
        // panels side by side, the separator and the Close button.
        GroupLayout layout = new GroupLayout(getContentPane());
        // Both panels have default minimum and preferred widths and an unbounded maximum, so they
        // share any extra width; trailing alignment puts Close at the right edge, and the text
        // field starts at 356 pixels and stretches.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 415, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jLabel1)
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(tfCondition, GroupLayout.DEFAULT_SIZE, 356, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addComponent(btClose))
                    .addContainerGap())
        );
        // Baseline alignment lines the Condition label up with the text inside the field; the
        // field is held at its preferred height while the two panels take any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel1)
                        .addComponent(tfCondition, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(18)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(btClose)
                    .addContainerGap())
        );
        getContentPane().setLayout(layout);

        // Sizes the dialog to the layout's preferred size, so its starting width and height come
        // from the preferred values given above.
        pack();
    }

    private void btCloseActionPerformed(ActionEvent evt) {
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Builds and shows the dialog on the event-dispatch thread, as Swing requires.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // A new JFrame that is never shown serves as owner, since the constructor takes a
                // Frame.
                ConditionDialog dialog = new ConditionDialog(new JFrame(), true);
                // Ends the JVM when the user closes the window; windowClosing fires before the
                // dispose that DISPOSE_ON_CLOSE performs.
                dialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        System.exit(0);
                    }
                });
                // Because the dialog is modal, this call blocks inside run until the window
                // closes, while events keep being dispatched.
                dialog.setVisible(true);
            }
        });
    }
}
