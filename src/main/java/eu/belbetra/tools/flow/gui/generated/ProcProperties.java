/*
 * Builds a properties window for one processor: a header with an icon, a name label and a type
 * label, three tabs named Configurations, Routing and Description, and Ok, Apply and Close buttons
 * along the bottom. All of the work happens in the constructor. It creates the widgets, sets their
 * icons and text, nests each tab's panels with GroupLayout and then packs the frame. No listeners
 * are attached and no data is loaded here. The buttons, lists, tables, labels and help pane are
 * public final fields, and those fields are the only way other code can fill them or react to
 * clicks.
 */
package eu.belbetra.tools.flow.gui.generated;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;

/**
 * Each instance is a separate top-level window that is still invisible when the constructor
 * returns.
 */
public class ProcProperties extends JFrame {

    /**
     * JFrame is Serializable, and a fixed serialVersionUID keeps the class's stream identity
     * stable across recompiles.
     */
    private static final long serialVersionUID = 615238186465760758L;
    /**
     * The widget fields are final, so each one is assigned exactly once during construction and is
     * ready for other classes to use as soon as the constructor returns.
     */
    public final JButton btAddConfig;
    public final JButton btAddDirect;
    public final JButton btAddError;
    public final JButton btApply;
    public final JButton btClose;
    public final JButton btDelDirect;
    public final JButton btDelError;
    public final JButton btOk;
    public final JButton btRemoveConfig;
    public final JButton btXMLIO;
    /**
     * Holds the "Always go to" entries as plain strings. Its model starts empty and allows one
     * selected entry at a time.
     */
    public final JList<String> jlsDirect;
    public final JList<String> jlsErrors;
    public final JLabel lblIcon;
    public final JLabel lblName;
    public final JLabel lblSignature;
    public final JTextArea taConfig;
    /**
     * Shows configurations in two columns that the user cannot edit; see its model below.
     */
    public final JTable tblConfigs;
    /**
     * Renders its text as read-only HTML in the Description tab.
     */
    public final JTextPane tpHelp;

    /**
     * Widgets are created first and configured next. Panels are then laid out from the inside out:
     * inner panels get their layouts before the panels that contain them, and the frame's own
     * layout is built last, just before pack().
     */
    public ProcProperties() {
        // pack() at the end sizes the frame to this explicit preferred size, so the window opens
        // at 600 by 600 and not at the sum of the GroupLayout preferred sizes below. The user
        // cannot resize it below 400 by 500.
        this.setPreferredSize(new Dimension(600, 600));
        this.setMinimumSize(new Dimension(400, 500));
        lblIcon = new JLabel();
        lblName = new JLabel();
        lblSignature = new JLabel();
        // Containers and decorations kept only in local variables cannot be reached once the
        // constructor returns; only the fields are visible to other classes.
        JSeparator jSeparator1 = new JSeparator();
        JTabbedPane jTabbedPane1 = new JTabbedPane();
        JPanel jPanel1 = new JPanel();
        JScrollPane jScrollPane4 = new JScrollPane();
        taConfig = new JTextArea();
        JScrollPane jScrollPane3 = new JScrollPane();
        tblConfigs = new JTable();
        JToolBar jToolBar1 = new JToolBar();
        btAddConfig = new JButton();
        btAddConfig.setToolTipText("Add new configuration...");
        btRemoveConfig = new JButton();
        btRemoveConfig.setToolTipText("Remove selected configuration");
        JPanel jPanel3 = new JPanel();
        JSeparator jSeparator3 = new JSeparator();
        JPanel jPanel7 = new JPanel();
        JPanel jPanel2 = new JPanel();
        JLabel jLabel2 = new JLabel();
        JScrollPane jScrollPane6 = new JScrollPane();
        jlsDirect = new JList<String>();
        btAddDirect = new JButton();
        btDelDirect = new JButton();
        JPanel jPanel6 = new JPanel();
        JLabel jLabel4 = new JLabel();
        JScrollPane jScrollPane8 = new JScrollPane();
        // Created here, but it gets its view only near the end, after tblRules is configured.
        JScrollPane spRules = new JScrollPane();
        jlsErrors = new JList<String>();
        btAddError = new JButton();
        btDelError = new JButton();
        btXMLIO = new JButton();
        JPanel jPanel5 = new JPanel();
        JScrollPane jScrollPane1 = new JScrollPane();
        tpHelp = new JTextPane();
        btClose = new JButton();
        btApply = new JButton();
        btOk = new JButton();

        // Clicking the window's close box does nothing unless a WindowListener is added. None is
        // added here, and the Close button has no action attached either.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Properties for processor ");
        // Lets the operating system choose the window position; this setting only has an effect if
        // it is made before the frame is first shown.
        setLocationByPlatform(true);

        // The leading slash makes the path absolute from the classpath root, not relative to this
        // class's package, so the image must be packaged at that root path for the icon to load.
        lblIcon.setIcon(new ImageIcon(getClass().getResource(
                "/images/families/Custom.png"))); // NOI18N

        // If Tahoma is not installed, the font falls back to a default family rather than failing.
        lblName.setFont(new Font("Tahoma", Font.PLAIN, 24)); // NOI18N
        lblName.setText("Processor Name");

        lblSignature.setFont(new Font("Tahoma", Font.ITALIC, 11)); // NOI18N
        lblSignature.setText("Family/Type");

        taConfig.setColumns(20);
        taConfig.setRows(5);
        jScrollPane4.setViewportView(taConfig);

        // Four rows of nulls give the table blank lines to show before any data is set. Rows added
        // later with addRow land below these four, so code that fills the table has to clear or
        // replace them.
        tblConfigs.setModel(new DefaultTableModel(new Object[][] { { null, null }, { null, null }, { null, null },
                { null, null } }, new String[] { "Configuration", "Value" }) {
            // The anonymous model subclass is Serializable too, so it carries its own fixed ID.
            private static final long serialVersionUID = -4905584394613222672L;
            // There is one flag per column, and both are false, so the user can edit no cell;
            // values change only through the model in code. The array length must match the column
            // count, because isCellEditable indexes it by column.
            boolean[] canEdit = new boolean[] { false, false };

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                // The lookup ignores the row, so every row shares its column's setting.
                return canEdit[columnIndex];
            }
        });
        // Only one row can be selected at a time, so getSelectedRow reports the whole selection.
        tblConfigs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane3.setViewportView(tblConfigs);

        // A non-floatable toolbar cannot be dragged away from the table. Its vertical orientation
        // stacks the buttons from top to bottom in the order they are added: add, remove, and then
        // the info button added after the layout below.
        jToolBar1.setFloatable(false);
        jToolBar1.setOrientation(SwingConstants.VERTICAL);
        jToolBar1.setRollover(true);

        btAddConfig.setIcon(new ImageIcon(getClass().getResource("/images/list-add.png"))); // NOI18N
        // The 3-pixel empty border replaces the look-and-feel border and keeps the icon buttons
        // compact. Because the button is not focusable, a click leaves keyboard focus on whatever
        // had it, such as the table.
        btAddConfig.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        btAddConfig.setFocusable(false);
        btAddConfig.setHorizontalTextPosition(SwingConstants.CENTER);
        btAddConfig.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(btAddConfig);

        btRemoveConfig.setIcon(new ImageIcon(getClass().getResource("/images/list-remove.png"))); // NOI18N
        btRemoveConfig.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        btRemoveConfig.setFocusable(false);
        btRemoveConfig.setHorizontalTextPosition(SwingConstants.CENTER);
        btRemoveConfig.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(btRemoveConfig);

        // GroupLayout's addComponent takes a minimum, preferred and maximum size. DEFAULT_SIZE
        // uses the component's own value, a number fixes the preferred size, and Short.MAX_VALUE
        // lets the component grow. Here the text area spans the full width. The table shares its
        // row with the toolbar, which PREFERRED_SIZE pins to its natural width, so the table takes
        // all the extra width.
        GroupLayout gl_jPanel1 = new GroupLayout(jPanel1);
        jPanel1.setLayout(gl_jPanel1);
        gl_jPanel1.setHorizontalGroup(gl_jPanel1.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                GroupLayout.Alignment.TRAILING,
                gl_jPanel1.createSequentialGroup().addContainerGap().addGroup(
                        gl_jPanel1.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(
                                jScrollPane4, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 419,
                                Short.MAX_VALUE).addGroup(
                                gl_jPanel1.createSequentialGroup().addComponent(jScrollPane3,
                                        GroupLayout.DEFAULT_SIZE, 388, Short.MAX_VALUE).addPreferredGap(
                                        LayoutStyle.ComponentPlacement.RELATED).addComponent(jToolBar1,
                                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        // The table and toolbar sit in a non-resizable parallel group, which GroupLayout holds at
        // its preferred height: the larger of the table's 145 and the toolbar's natural height.
        // Both are stretched to that height. All extra window height therefore goes to the text
        // area below, whose preferred height is 109.
        gl_jPanel1.setVerticalGroup(gl_jPanel1.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                gl_jPanel1
                        .createSequentialGroup()
                        .addContainerGap()
                        .addGroup(
                                gl_jPanel1
                                        .createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jToolBar1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)
                                        .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 145, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane4, GroupLayout.DEFAULT_SIZE, 109, Short.MAX_VALUE).addContainerGap()));

        // The info button joins the toolbar after the panel layout was defined. GroupLayout
        // positions only the toolbar itself, so adding a child to the toolbar at this point still
        // works and puts the button third in the stack.
        btInfoConfig = new JButton();
        btInfoConfig.setToolTipText("Help on selected configuration.");
        btInfoConfig.setIcon(new ImageIcon(ProcProperties.class.getResource("/images/icons/info.png")));
        btInfoConfig.setVerticalTextPosition(SwingConstants.BOTTOM);
        btInfoConfig.setHorizontalTextPosition(SwingConstants.CENTER);
        btInfoConfig.setFocusable(false);
        jToolBar1.add(btInfoConfig);
        // Configurations is the first tab added, so it is the one selected when the window opens.
        jTabbedPane1.addTab("Configurations", jPanel1);

        // This vertical separator sits to the right of the routing panels in the Routing tab's
        // layout.
        jSeparator3.setOrientation(SwingConstants.VERTICAL);

        // The etched border frames the direct-route list and the error-route list together.
        jPanel7.setBorder(BorderFactory.createEtchedBorder());

        jLabel2.setText("Always go to:");

        // Like the tables, this list allows only one selected entry at a time.
        jlsDirect.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane6.setViewportView(jlsDirect);

        btAddDirect.setIcon(new ImageIcon(getClass().getResource("/images/list-add.png"))); // NOI18N
        btAddDirect.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        btAddDirect.setFocusable(false);
        btAddDirect.setHorizontalTextPosition(SwingConstants.CENTER);
        btAddDirect.setVerticalTextPosition(SwingConstants.BOTTOM);

        btDelDirect.setIcon(new ImageIcon(getClass().getResource("/images/list-remove.png"))); // NOI18N
        btDelDirect.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        btDelDirect.setFocusable(false);
        btDelDirect.setHorizontalTextPosition(SwingConstants.CENTER);
        btDelDirect.setVerticalTextPosition(SwingConstants.BOTTOM);

        // The label sits above a row made of the list and a column holding the two buttons. The
        // list prefers a width of 155 and grows sideways, while the buttons keep their natural
        // width.
        GroupLayout gl_jPanel2 = new GroupLayout(jPanel2);
        jPanel2.setLayout(gl_jPanel2);
        gl_jPanel2.setHorizontalGroup(gl_jPanel2.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                gl_jPanel2
                        .createSequentialGroup()
                        .addGroup(
                                gl_jPanel2.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel2)
                                        .addGroup(
                                                GroupLayout.Alignment.TRAILING,
                                                gl_jPanel2
                                                        .createSequentialGroup()
                                                        .addComponent(jScrollPane6, GroupLayout.DEFAULT_SIZE, 155,
                                                                Short.MAX_VALUE)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addGroup(
                                                                gl_jPanel2
                                                                        .createParallelGroup(
                                                                                GroupLayout.Alignment.LEADING)
                                                                        .addComponent(btAddDirect)
                                                                        .addComponent(btDelDirect)))).addContainerGap()));
        // The button column ends in a container gap with a preferred size of 98 and no upper
        // limit. That keeps the buttons at the top while the gap absorbs whatever height the list
        // beside it gains (the list prefers 150).
        gl_jPanel2.setVerticalGroup(gl_jPanel2.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                gl_jPanel2
                        .createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(
                                gl_jPanel2
                                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(
                                                gl_jPanel2
                                                        .createSequentialGroup()
                                                        .addComponent(btAddDirect)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(btDelDirect).addContainerGap(98, Short.MAX_VALUE))
                                        .addComponent(jScrollPane6, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE))));

        jLabel4.setText("Error routes:");

        jlsErrors.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane8.setViewportView(jlsErrors);

        btAddError.setIcon(new ImageIcon(getClass().getResource("/images/list-add.png"))); // NOI18N
        btAddError.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        btAddError.setFocusable(false);
        btAddError.setHorizontalTextPosition(SwingConstants.CENTER);
        btAddError.setVerticalTextPosition(SwingConstants.BOTTOM);

        btDelError.setIcon(new ImageIcon(getClass().getResource("/images/list-remove.png"))); // NOI18N
        btDelError.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        btDelError.setFocusable(false);
        btDelError.setHorizontalTextPosition(SwingConstants.CENTER);
        btDelError.setVerticalTextPosition(SwingConstants.BOTTOM);

        // Uses the same arrangement as the direct-route panel, with the list preferring a width of
        // 156.
        GroupLayout gl_jPanel6 = new GroupLayout(jPanel6);
        jPanel6.setLayout(gl_jPanel6);
        gl_jPanel6.setHorizontalGroup(gl_jPanel6.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                gl_jPanel6
                        .createSequentialGroup()
                        .addGroup(
                                gl_jPanel6.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel4)
                                        .addGroup(
                                                GroupLayout.Alignment.TRAILING,
                                                gl_jPanel6
                                                        .createSequentialGroup()
                                                        .addComponent(jScrollPane8, GroupLayout.DEFAULT_SIZE, 156,
                                                                Short.MAX_VALUE)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addGroup(
                                                                gl_jPanel6
                                                                        .createParallelGroup(
                                                                                GroupLayout.Alignment.LEADING)
                                                                        .addComponent(btAddError)
                                                                        .addComponent(btDelError)))).addContainerGap()));
        gl_jPanel6.setVerticalGroup(gl_jPanel6.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                gl_jPanel6
                        .createSequentialGroup()
                        .addComponent(jLabel4)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(
                                gl_jPanel6
                                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(
                                                gl_jPanel6
                                                        .createSequentialGroup()
                                                        .addComponent(btAddError)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(btDelError).addContainerGap(98, Short.MAX_VALUE))
                                        .addComponent(jScrollPane8, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE))));

        // Direct routes sit on the left and error routes on the right, and both can grow across
        // the etched panel.
        GroupLayout gl_jPanel7 = new GroupLayout(jPanel7);
        jPanel7.setLayout(gl_jPanel7);
        gl_jPanel7.setHorizontalGroup(gl_jPanel7.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                gl_jPanel7
                        .createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap()));
        // The trailing parallel group bottom-aligns the two halves if their heights differ.
        gl_jPanel7.setVerticalGroup(gl_jPanel7.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                gl_jPanel7
                        .createSequentialGroup()
                        .addContainerGap()
                        .addGroup(
                                gl_jPanel7.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(jPanel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)
                                        .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)).addContainerGap()));

        btXMLIO.setText("XML I/O");
        btXMLIO.setToolTipText("Import/export from/to XML");

        JPanel pnlRules = new JPanel();
        // This lowered etched border is given null colours, so it derives its highlight and shadow
        // from the panel's background.
        pnlRules.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));

        // The Routing tab stacks the list panel, the rules panel and the XML I/O button.
        // Horizontally, btXMLIO inherits TRAILING alignment and so sits at the right edge, while
        // the vertical separator keeps its natural width to the right of the stacked panels.
        GroupLayout gl_jPanel3 = new GroupLayout(jPanel3);
        gl_jPanel3.setHorizontalGroup(gl_jPanel3.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(
                gl_jPanel3
                        .createSequentialGroup()
                        .addContainerGap()
                        .addGroup(
                                gl_jPanel3
                                        .createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(btXMLIO)
                                        .addGroup(
                                                gl_jPanel3
                                                        .createSequentialGroup()
                                                        .addGroup(
                                                                gl_jPanel3
                                                                        .createParallelGroup(
                                                                                GroupLayout.Alignment.TRAILING)
                                                                        .addComponent(pnlRules, GroupLayout.DEFAULT_SIZE,
                                                                                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                        .addComponent(jPanel7, GroupLayout.DEFAULT_SIZE,
                                                                                531, Short.MAX_VALUE))
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(jSeparator3, GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap()));
        // Using PREFERRED_SIZE for both limits pins the list panel at 117 pixels tall, so all
        // spare height goes to the rules panel, which prefers 222. Each half of the list panel
        // prefers its label plus a 150-pixel list, so at 117 pixels those lists get less than
        // their preferred height. The separator column ends in a fixed 41-pixel gap.
        gl_jPanel3.setVerticalGroup(gl_jPanel3.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(
                gl_jPanel3
                        .createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jPanel7, GroupLayout.PREFERRED_SIZE, 117, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(
                                gl_jPanel3
                                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(
                                                gl_jPanel3
                                                        .createSequentialGroup()
                                                        .addComponent(jSeparator3, GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addGap(41))
                                        .addGroup(
                                                gl_jPanel3
                                                        .createSequentialGroup()
                                                        .addComponent(pnlRules, GroupLayout.DEFAULT_SIZE, 222,
                                                                Short.MAX_VALUE)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)))
                        .addComponent(btXMLIO).addContainerGap()));

        // Unlike the other add and remove buttons, these two keep the look-and-feel border; the
        // layout below fixes their width at 23 pixels.
        btAddRule = new JButton();
        btAddRule.setIcon(new ImageIcon(ProcProperties.class.getResource("/images/list-add.png")));
        btAddRule.setVerticalTextPosition(SwingConstants.BOTTOM);
        btAddRule.setHorizontalTextPosition(SwingConstants.CENTER);
        btAddRule.setFocusable(false);

        btDelRule = new JButton();
        btDelRule.setIcon(new ImageIcon(ProcProperties.class.getResource("/images/list-remove.png")));
        btDelRule.setVerticalTextPosition(SwingConstants.BOTTOM);
        btDelRule.setHorizontalTextPosition(SwingConstants.CENTER);
        btDelRule.setFocusable(false);

        JLabel lblConditionalRules = new JLabel();
        // The double-click editing named in this label comes from the default table model given to
        // tblRules below.
        lblConditionalRules.setText("Conditional rules (double click to edit):");
        GroupLayout gl_pnlRules = new GroupLayout(pnlRules);
        // The label is fixed at 306 pixels wide. The rules table prefers a width of 478 and can
        // grow, and both buttons are pinned at 23 pixels wide and trailing-aligned in their
        // column.
        gl_pnlRules.setHorizontalGroup(gl_pnlRules.createParallelGroup(Alignment.LEADING)
                .addGroup(
                        gl_pnlRules.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(
                                        gl_pnlRules
                                                .createParallelGroup(Alignment.LEADING)
                                                .addComponent(lblConditionalRules, GroupLayout.PREFERRED_SIZE, 306,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addGroup(
                                                        gl_pnlRules
                                                                .createSequentialGroup()
                                                                .addComponent(spRules, GroupLayout.DEFAULT_SIZE, 478,
                                                                        Short.MAX_VALUE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addGroup(
                                                                        gl_pnlRules
                                                                                .createParallelGroup(Alignment.LEADING)
                                                                                .addComponent(btAddRule,
                                                                                        Alignment.TRAILING,
                                                                                        GroupLayout.PREFERRED_SIZE,
                                                                                        23, GroupLayout.PREFERRED_SIZE)
                                                                                .addComponent(btDelRule,
                                                                                        Alignment.TRAILING,
                                                                                        GroupLayout.PREFERRED_SIZE,
                                                                                        23, GroupLayout.PREFERRED_SIZE))))
                                .addContainerGap()));
        // The delete button is fixed at 25 pixels tall. The table beside the buttons prefers a
        // height of 177 and takes all extra height.
        gl_pnlRules.setVerticalGroup(gl_pnlRules.createParallelGroup(Alignment.LEADING).addGroup(
                gl_pnlRules
                        .createSequentialGroup()
                        .addContainerGap()
                        .addComponent(lblConditionalRules)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(
                                gl_pnlRules
                                        .createParallelGroup(Alignment.LEADING)
                                        .addGroup(
                                                gl_pnlRules
                                                        .createSequentialGroup()
                                                        .addComponent(btAddRule)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(btDelRule, GroupLayout.PREFERRED_SIZE, 25,
                                                                GroupLayout.PREFERRED_SIZE))
                                        .addComponent(spRules, GroupLayout.DEFAULT_SIZE, 177, Short.MAX_VALUE))
                        .addContainerGap()));

        // tblRules is already non-null here even though its field is declared after the
        // constructor, because field initializers run before the constructor body wherever they
        // appear in the class.
        tblRules.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A plain DefaultTableModel reports every cell as editable, so, unlike in tblConfigs, a
        // double click opens the cell editor. This model starts with no rows.
        tblRules.setModel(new DefaultTableModel(new Object[][] {}, new String[] { "Condition", "If True", "If False" }));
        // Stretches the table to the viewport's full height, so the empty area below the last row
        // still belongs to the table and can receive clicks.
        tblRules.setFillsViewportHeight(true);
        spRules.setViewportView(tblRules);
        // Both of these layouts were built for these panels earlier but are installed only now. A
        // GroupLayout rejects any container other than the one passed to its constructor, so each
        // layout must stay paired with its own panel.
        pnlRules.setLayout(gl_pnlRules);
        jPanel3.setLayout(gl_jPanel3);

        // Routing is added second, so it sits between Configurations and Description.
        jTabbedPane1.addTab("Routing", jPanel3);

        // With the text/html content type, text given to setText is rendered as HTML;
        // setEditable(false) makes the pane display-only.
        tpHelp.setContentType("text/html");
        tpHelp.setEditable(false);
        jScrollPane1.setViewportView(tpHelp);

        // The help pane fills the Description tab inside the container margins and prefers a size
        // of 419 by 260.
        GroupLayout gl_jPanel5 = new GroupLayout(jPanel5);
        jPanel5.setLayout(gl_jPanel5);
        gl_jPanel5.setHorizontalGroup(gl_jPanel5.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                gl_jPanel5.createSequentialGroup().addContainerGap().addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE,
                        419, Short.MAX_VALUE).addContainerGap()));
        gl_jPanel5.setVerticalGroup(gl_jPanel5.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                gl_jPanel5.createSequentialGroup().addContainerGap().addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE,
                        260, Short.MAX_VALUE).addContainerGap()));

        jTabbedPane1.addTab("Description", jPanel5);

        btClose.setText("Close");

        btApply.setText("Apply");

        btOk.setText("Ok");

        // The frame's layout stacks the header, a separator, the tabs and the button row. In the
        // horizontal group, the header, separator and tabs are LEADING-aligned, and the separator
        // and tabs stretch across the width. The button row inherits TRAILING alignment, so it
        // sits against the right edge in the order Ok, Apply, Close.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout
                .setHorizontalGroup(layout
                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(
                                GroupLayout.Alignment.TRAILING,
                                layout.createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                        .addComponent(jTabbedPane1, GroupLayout.Alignment.LEADING,
                                                                GroupLayout.DEFAULT_SIZE, 444, Short.MAX_VALUE)
                                                        .addComponent(jSeparator1, GroupLayout.Alignment.LEADING,
                                                                GroupLayout.DEFAULT_SIZE, 444, Short.MAX_VALUE)
                                                        .addGroup(
                                                                GroupLayout.Alignment.LEADING,
                                                                layout.createSequentialGroup()
                                                                        .addComponent(lblIcon)
                                                                        .addPreferredGap(
                                                                                LayoutStyle.ComponentPlacement.UNRELATED)
                                                                        .addGroup(
                                                                                layout.createParallelGroup(
                                                                                        GroupLayout.Alignment.LEADING)
                                                                                        .addComponent(lblSignature,
                                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                                386, Short.MAX_VALUE)
                                                                                        .addComponent(lblName,
                                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                                386, Short.MAX_VALUE)))
                                                        .addGroup(
                                                                layout.createSequentialGroup().addComponent(btOk)
                                                                        .addPreferredGap(
                                                                                LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addComponent(btApply)
                                                                        .addPreferredGap(
                                                                                LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addComponent(btClose))).addContainerGap()));
        // The header group is non-resizable, so its height is the larger of the icon's height and
        // the two labels' combined height. If the icon is taller, the stretchable gap between the
        // name and the signature widens so the signature lines up with the bottom of the icon. The
        // separator is pinned at 10 pixels, the tabbed pane (preferred 307) takes the remaining
        // height, and the bottom buttons share a baseline.
        layout
                .setVerticalGroup(layout
                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(
                                layout.createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addGroup(
                                                                layout.createSequentialGroup()
                                                                        .addComponent(lblName)
                                                                        .addPreferredGap(
                                                                                LayoutStyle.ComponentPlacement.RELATED,
                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                Short.MAX_VALUE)
                                                                        .addComponent(lblSignature))
                                                        .addComponent(lblIcon))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE,
                                                10, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 307, Short.MAX_VALUE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addGroup(
                                                layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(btClose).addComponent(btApply).addComponent(btOk))
                                        .addContainerGap()));

        // Lays out every component and sizes the window. Because the preferred size was set
        // explicitly at the start, the result is 600 by 600. The frame is still not visible when
        // the constructor returns.
        pack();
    }

    /**
     * This field is initialized where it is declared, so the table exists before the constructor
     * body runs and can be configured there.
     */
    public final JTable tblRules = new JTable();
    /**
     * These blank finals are assigned partway through the constructor, and the compiler requires
     * each to be written exactly once there.
     */
    public final JButton btInfoConfig;
    public final JButton btAddRule;
    public final JButton btDelRule;
}
