/*
 * Builds a dialog with a monospaced query text area above a row of two buttons and a read-only
 * result pane, placed by a GroupLayout and sized by pack(). The widgets are public final fields,
 * and no listeners or content are attached here. The dialog is also not shown here, so wiring the
 * buttons and calling setVisible are left to the caller.
 */
package eu.belbetra.tools.flow.gui.generated;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;

public class QueryDialog extends JDialog {
   
    private static final long serialVersionUID = -5265417484450906454L;
     
    /** Creates new form QueryDialog */
    public QueryDialog(Frame parent, boolean modal) {
        super(parent, modal);

        // The query scroll pane stays local; after setViewportView and the layout groups, nothing
        // else refers to it.
        JScrollPane jScrollPane1;

        jScrollPane1 = new JScrollPane();
        taQuery = new JTextArea();
        taQuery.setFont(new Font("Monospaced", Font.PLAIN, 12));
        btHelp = new JButton();
        btDoQuery = new JButton();
        spResult = new JScrollPane();
        taResult = new JTextPane();
        taResult.setFont(new Font("Monospaced", Font.PLAIN, 12));

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Query processor ");
        setLocationByPlatform(true);

        taQuery.setColumns(20);
        taQuery.setRows(5);
        jScrollPane1.setViewportView(taQuery);

        btHelp.setText("Help");

        btDoQuery.setText("Perform the query");

        taResult.setBackground(new Color(131, 153, 177));
        taResult.setEditable(false);
        spResult.setViewportView(taResult);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally the two panes and the button row share one column; the panes and btDoQuery
        // widen with the dialog from 410 and 349 pixels, while btHelp keeps its preferred width on
        // the right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(spResult, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 410, Short.MAX_VALUE)
                        .addComponent(jScrollPane1, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 410, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(btDoQuery, GroupLayout.DEFAULT_SIZE, 349, Short.MAX_VALUE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(btHelp)))
                    .addContainerGap())
        );
        // Vertically the query pane is fixed at 114 pixels, so extra height goes to the result
        // pane, which starts at 147.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(btHelp)
                        .addComponent(btDoQuery))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(spResult, GroupLayout.DEFAULT_SIZE, 147, Short.MAX_VALUE)
                    .addContainerGap())
        );

        // pack() uses the preferred sizes defined above, so it must follow both group definitions.
        pack();
    }
    
    /**
     * Each final field is assigned exactly once in the constructor, which Java requires before the
     * constructor ends.
     */
    public final JButton btDoQuery;
    public final JButton btHelp;
    public final JTextArea taQuery;
    public final JTextPane taResult;
    public final JScrollPane spResult;
}
