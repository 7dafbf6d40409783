/*
 * Builds a modal dialog for renaming entries in a configuration merge. A two-column table pairs
 * each original name with an editable new name. Buttons offer moving entries into a new group,
 * adding a suffix to a group, and Ok or Cancel. The constructor sets up the table model, lays
 * everything out and packs the dialog; the table and buttons are public final fields created by
 * their initializers, and no listeners are attached here.
 */
package eu.belbetra.tools.flow.gui.generated;

import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.table.DefaultTableModel;

public class MergeCfgDialog extends JDialog {
    private static final long serialVersionUID = -7612892581727825288L;

    public MergeCfgDialog(Frame parent, boolean modal) {
        // The field initializers at the end of the class run right after this super call and
        // before the statements below, so tblNames and the buttons already exist when they are
        // configured and laid out.
        super(parent, modal);

        JScrollPane jScrollPane1 = new JScrollPane();
        JLabel lbl = new JLabel("Edit the new names in the second column:");
        JSeparator jSeparator2 = new JSeparator();
        JSeparator separator = new JSeparator();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Merge configuration");
        setLocationByPlatform(true);
        // Turns modality on, so the dialog is modal whatever the modal argument was.
        setModal(true);

        // The model starts with a single row whose two cells are both null, under the headers
        // Original name and New name.
        tblNames.setModel(new DefaultTableModel(
            new Object[][] {
                {null, null},
            },
            new String [] {
                "Original name", "New name"
            }
        ) {
            private static final long serialVersionUID = -805113059845690292L;

            // Both columns report String, so the table renders and edits their cells as text.
            Class<?>[] types = new Class<?>[] {
                String.class, String.class
            };
            // Only column 1 can be edited, and isCellEditable ignores the row: for example, cell
            // (0,0) returns false and cell (0,1) returns true.
            boolean[] canEdit = new boolean[] {
                false, true
            };

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                // Indexes the array directly by column; the model has exactly two columns,
                // matching the length of both arrays.
                return types [columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jScrollPane1.setViewportView(tblNames);

        // Ok and Cancel get their text here, while the two group buttons got theirs in their field
        // initializers.
        btOk.setText("Ok");

        btCancel.setText("Cancel");

        GroupLayout layout = new GroupLayout(getContentPane());
        // Cancel sits left of Ok in a right-aligned row; the move and suffix buttons share one
        // row, starting at 190 and 184 pixels, and the table, label and separators start at 380
        // pixels.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(btCancel)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(btOk))
                        .addComponent(jSeparator2, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                        .addComponent(separator, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(btNewGroup, GroupLayout.DEFAULT_SIZE, 190, Short.MAX_VALUE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(btAddSuffix, GroupLayout.DEFAULT_SIZE, 184, Short.MAX_VALUE))
                        .addComponent(lbl, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE))
                    .addContainerGap())
        );
        // Only the table's scroll pane, preferred 357 pixels tall, grows with the window height;
        // the lower separator is fixed at 5 pixels.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(lbl)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 357, Short.MAX_VALUE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(separator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(btNewGroup)
                        .addComponent(btAddSuffix))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 5, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(btOk)
                        .addComponent(btCancel))
                    .addContainerGap())
        );
        getContentPane().setLayout(layout);

        // Sizes the dialog from the preferred values given in the layout.
        pack();
    }

    /**
     * Declared after the constructor, yet created before its body runs, because Java runs field
     * initializers ahead of the constructor statements that follow super.
     */
    public final JButton btCancel = new JButton();
    public final JButton btOk = new JButton();
    public final JTable tblNames = new JTable();
    public final JButton btNewGroup = new JButton("Move in new group");
    public final JButton btAddSuffix = new JButton("Add suffix to group");

}
