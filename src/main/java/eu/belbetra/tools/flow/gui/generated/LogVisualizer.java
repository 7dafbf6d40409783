/*
 * Builds a window for picking a file from a combo box (with a button to delete it) and choosing,
 * through two radio-button modes with number spinners, how many kilobytes to get and from where. A
 * Get button and a scrolling text area for the result complete the window. The constructor creates
 * and lays out every widget, groups the two modes and packs the frame. The widgets are public
 * final fields reachable from outside the class, and no listeners are attached or data loaded
 * here.
 */
package eu.belbetra.tools.flow.gui.generated;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;

public class LogVisualizer extends JFrame {
    private static final long serialVersionUID = -7651042129606742651L;

    /**
     * Every widget field is final and assigned once in the constructor, so other code can reach
     * the widgets but cannot replace them.
     */
    public final JButton btDeleteFile;
    public final JButton btDoGet;
    public final JComboBox<String> cbList;
    public final JRadioButton rbGetLast;
    public final JRadioButton rbGetMiddle;
    public final JSpinner spLastKb;
    public final JSpinner spMiddleKb;
    public final JSpinner spStartKb;
    public final JTextArea taLogs;

    public LogVisualizer() {
        // The group exists only in this local variable, but ButtonGroup.add stores it in each
        // radio button's model, so selecting one mode deselects the other.
        ButtonGroup bgMode = new ButtonGroup();
        cbList = new JComboBox<String>();
        btDeleteFile = new JButton();
        JSeparator jSeparator1 = new JSeparator();
        rbGetLast = new JRadioButton();
        // The no-argument JSpinner uses an integer number model that starts at 0, steps by 1 and
        // has no lower or upper bound; the same holds for the other two spinners.
        spLastKb = new JSpinner();
        JLabel jLabel1 = new JLabel();
        rbGetMiddle = new JRadioButton();
        spMiddleKb = new JSpinner();
        JLabel jLabel2 = new JLabel();
        spStartKb = new JSpinner();
        JLabel jLabel3 = new JLabel();
        btDoGet = new JButton();
        JScrollPane jScrollPane1 = new JScrollPane();
        taLogs = new JTextArea();
        JLabel jLabel4 = new JLabel();

        // Closing the window disposes only this frame and does not end the program.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Remote log visualizer");
        setLocationByPlatform(true);

        btDeleteFile.setText("Delete file");

        bgMode.add(rbGetLast);
        // The first mode is preselected, so one mode is active when the window first appears.
        rbGetLast.setSelected(true);
        rbGetLast.setText("Get the last");

        // Together the labels read as sentences around the spinners: Get the last [n] kb, and Get
        // [n] kb, starting from [m] kb.
        jLabel1.setText("kb");

        bgMode.add(rbGetMiddle);
        rbGetMiddle.setText("Get");

        jLabel2.setText("kb, starting from");

        jLabel3.setText("kb");

        btDoGet.setText("Get");

        // 20 columns by 5 rows sets only the text area's own preferred size; the layout gives its
        // scroll pane a preferred size of 705 by 415 pixels.
        taLogs.setColumns(20);
        taLogs.setRows(5);
        jScrollPane1.setViewportView(taLogs);

        jLabel4.setText("File list:");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The second mode row ends with a stretchable gap of preferred 392 pixels that pushes Get
        // to the right edge; each spinner is fixed at 57 pixels wide, and the file combo box, with
        // minimum 0 and preferred 570, takes the spare width between its label and the Delete
        // button.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(jScrollPane1, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 705, Short.MAX_VALUE)
                        .addGroup(Alignment.LEADING, layout.createSequentialGroup()
                            .addComponent(rbGetMiddle)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(spMiddleKb, GroupLayout.PREFERRED_SIZE, 57, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jLabel2)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(spStartKb, GroupLayout.PREFERRED_SIZE, 57, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jLabel3)
                            .addPreferredGap(ComponentPlacement.RELATED, 392, Short.MAX_VALUE)
                            .addComponent(btDoGet))
                        .addGroup(Alignment.LEADING, layout.createSequentialGroup()
                            .addComponent(rbGetLast)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(spLastKb, GroupLayout.PREFERRED_SIZE, 57, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jLabel1))
                        .addComponent(jSeparator1, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 705, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jLabel4)
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(cbList, 0, 570, Short.MAX_VALUE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(btDeleteFile)))
                    .addContainerGap())
        );
        // From the top come the file row, a 10-pixel separator, the two mode rows aligned on their
        // baselines, and then the log area; Delete is fixed at 22 pixels tall, and only the log
        // area, preferred 415 pixels, grows with the window height.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(btDeleteFile, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbList, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel4))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(rbGetLast)
                        .addComponent(spLastKb, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel1))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(rbGetMiddle)
                        .addComponent(spMiddleKb, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel2)
                        .addComponent(spStartKb, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel3)
                        .addComponent(btDoGet))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 415, Short.MAX_VALUE)
                    .addContainerGap())
        );

        // Sizes the frame from the preferred values given in the layout.
        pack();
    }

}
