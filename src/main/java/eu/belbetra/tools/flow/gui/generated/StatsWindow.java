/*
 * Lays out a fixed-size statistics frame with three parts: a left column holding a group combo
 * box, a single-selection list, and Reload List and Reset All buttons; a vertical separator; and a
 * right column of four bordered grid panels for status, message processing, message output and
 * query processing, with Reset and Refresh at the bottom. Values appear in HTML labels exposed as
 * public final fields, as are the combo box, list and buttons. Nothing here fills the list,
 * attaches listeners or shows the frame, so those steps belong to the caller.
 */
package eu.belbetra.tools.flow.gui.generated;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class StatsWindow extends JFrame {
   private static final long serialVersionUID = -3442637176795147752L;
   /**
    * Replaces the frame's default content pane so that the 5-pixel empty border and the
    * GroupLayout apply to one known panel.
    */
   private final JPanel contentPane;

   
   private final JLabel lblGroup = new JLabel("Group:");
   /**
    * No items are added to the combo box or to the list here; both start empty.
    */
   public final JComboBox<String> cbGroups = new JComboBox<String>();
   private final JScrollPane scrollPane = new JScrollPane();
   public final JList<String> lsProcessors = new JList<String>();
   private final JSeparator separator = new JSeparator();
   private final JPanel panel = new JPanel();
   private final JLabel lblStatus = new JLabel("Status");
   /**
    * Text beginning with <HTML> is rendered as HTML by Swing, so the value inside <b> appears bold
    * next to its plain caption.
    */
   public final JLabel lblStarted = new JLabel("<HTML>Started: <b>Yes</b></html>");
   public final JLabel lblLastStop = new JLabel("<HTML>Last stop: <b>22:21:34</b></html>");
   public final JLabel lblLastReset = new JLabel("<HTML>Last reset: <b>22:21:34</b></html>");
   public final JLabel lblLastStart = new JLabel("<HTML>Last start: <b>22:21:34</b></html>");
   private final JLabel lblMessageProcessment = new JLabel("Message processment:");
   private final JPanel panel_1 = new JPanel();
   /**
    * A plain-text status line shown beside the Message processment heading, set in bold italic
    * further down.
    */
   public final JLabel lblMsgProcessmentStatus = new JLabel("This processor doesn't process messages");
   public final JLabel lblMsgProcessed = new JLabel("<HTML>Msg processed: <b>33</b></html>");
   public final JLabel lblTotMsgProcessingTime = new JLabel("<HTML>Tot. processing time: <b>22h 21' 22'' 337</b></html>");
   public final JLabel lblAvgMsgProcessingTime = new JLabel("<HTML>Avg. processing time: <b>2356 ms</b></html>");
   public final JLabel lblLastMsgProcessed = new JLabel("<HTML>Last msg processed at: <b>22:21:34</b></html>");
   public final JLabel lblMessageOutput = new JLabel("Message output:");
   private final JPanel panel_2 = new JPanel();
   public final JLabel lblMsgProduced = new JLabel("<HTML>Messages produced: <b>33</b></html>");
   public final JLabel lblLastMsgProcessing = new JLabel("<HTML>Last msg processing time: <b>234 ms</b></html>");
   public final JLabel lblQueryProcessment = new JLabel("Query processment:");
   public final JLabel lblQryProcessmentStatus = new JLabel("This processor isn't querable");
   private final JPanel panel_3 = new JPanel();
   public final JLabel lblQueriesProcessed = new JLabel("<HTML>Queries processed: <b>33</b></html>");
   public final JLabel lblTotQryProcessingTime = new JLabel("<HTML>Tot. processing time: <b>22h 21' 22'' 337</b></html>");
   /**
    * This empty label only fills a grid cell. In panel_3's 3-by-2 grid, filled row by row, it
    * takes the left cell of the second row, so the average time sits on the right and the two
    * last-query labels form the third row.
    */
   private final JLabel labelEmpty2 = new JLabel("");
   public final JLabel lblAvgQryProcessingTime = new JLabel("<HTML>Avg. processing time: <b>2356 ms</b></html>");
   public final JLabel lblLastQueryProcessed = new JLabel("<HTML>Last query processed at: <b>22:21:34</b></html>");
   public final JLabel lblLastQueryProcessing = new JLabel("<HTML>Last query processing time: <b>234 ms</b></html>");
   public final JLabel lblLastMessageProduced = new JLabel("<HTML>Last one at: <b>33</b></html>");
   public final JLabel lblErrorsProduced = new JLabel("<HTML>Errors generated: <b>33</b></html>");
   public final JLabel lblLastErrorProduced = new JLabel("<HTML>Last one at: <b>33</b></html>");
   public final JButton btRefresh = new JButton("Refresh");
   public final JButton btReset = new JButton("Reset");
   public final JLabel lblMsgQueue = new JLabel("<HTML>Msg queue: <b>33</b></html>");
   public final JButton btResetAll = new JButton("Reset All");
   public final JButton btReloadList = new JButton("Reload List");

   /**
    * Create the frame.
    */
   public StatsWindow(Frame owner) {
      // With resizing off, the size from setBounds below is the only one the layout ever has to
      // fill.
      setResizable(false);
      btReloadList.setFont(new Font("Tahoma", Font.PLAIN, 14));
      btResetAll.setFont(new Font("Tahoma", Font.PLAIN, 14));
      // No default close operation is set, so JFrame's default applies and closing hides the frame
      // instead of disposing it.
      setTitle("Statistics");
      setLocationByPlatform(true);
      btReset.setFont(new Font("Tahoma", Font.PLAIN, 14));
      btRefresh.setFont(new Font("Tahoma", Font.PLAIN, 14));
      // Each grid panel gets an etched frame with an inner empty margin, so its labels sit inside
      // a visible box.
      panel_3.setBorder(new CompoundBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), new EmptyBorder(5, 5, 5, 5)));
      // 3 rows by 2 columns with a 5-pixel horizontal gap; cells are filled in the order of the
      // add calls that follow.
      panel_3.setLayout(new GridLayout(3, 2, 5, 0));
      lblQueriesProcessed.setFont(new Font("Tahoma", Font.PLAIN, 15));
      
      panel_3.add(lblQueriesProcessed);
      lblTotQryProcessingTime.setFont(new Font("Tahoma", Font.PLAIN, 14));
      
      panel_3.add(lblTotQryProcessingTime);
      labelEmpty2.setFont(new Font("Tahoma", Font.PLAIN, 14));
      
      panel_3.add(labelEmpty2);
      lblAvgQryProcessingTime.setFont(new Font("Tahoma", Font.PLAIN, 14));
      
      panel_3.add(lblAvgQryProcessingTime);
      lblLastQueryProcessed.setFont(new Font("Tahoma", Font.PLAIN, 14));
      
      panel_3.add(lblLastQueryProcessed);
      lblLastQueryProcessing.setFont(new Font("Tahoma", Font.PLAIN, 14));
      
      panel_3.add(lblLastQueryProcessing);
      lblQryProcessmentStatus.setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 13));
      lblQueryProcessment.setFont(new Font("Tahoma", Font.PLAIN, 14));
      panel_2.setBorder(new CompoundBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), new EmptyBorder(5, 5, 5, 5)));
      // A 2-by-2 grid: lblMsgProduced goes in here, and three more labels are added after the
      // layout is built, giving produced beside its last-one time on top and errors beside theirs
      // below.
      panel_2.setLayout(new GridLayout(2, 2, 5, 0));
      lblMsgProduced.setFont(new Font("Tahoma", Font.PLAIN, 15));
      panel_2.add(lblMsgProduced);
      lblMessageOutput.setFont(new Font("Tahoma", Font.PLAIN, 14));
      lblMsgProcessmentStatus.setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 13));
      // The right inset is 0 here, unlike the 5 used by the other panels.
      panel_1.setBorder(new CompoundBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), new EmptyBorder(5, 5, 5, 0)));
      // A 3-by-2 grid filled further down: processed and queue on row one, total and average time
      // on row two, last processed and last processing time on row three.
      panel_1.setLayout(new GridLayout(3, 2, 5, 0));
      lblMessageProcessment.setFont(new Font("Tahoma", Font.PLAIN, 14));
      // The separator is vertical so it draws as a line between the two columns; the layout gives
      // it a fixed width of 2.
      separator.setOrientation(SwingConstants.VERTICAL);
      // Because setBounds comes after setLocationByPlatform and clears that request, the frame
      // opens at 100,100 with a size of 975 by 528; no pack() follows, so this size stands.
      setBounds(100, 100, 975, 528);
      contentPane = new JPanel();  
      contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
      setContentPane(contentPane);
      
      GroupLayout gl_contentPane = new GroupLayout(contentPane);
      // Horizontally, the left group is created non-resizable (the false argument), so its members
      // keep 193 pixels; the Group row there is the label plus a 140-wide combo. A 2-pixel
      // separator follows, and the right group lets the panels stretch from 732. Adding a
      // component to a group also adds it to contentPane, so the frame's direct children need no
      // add calls.
      gl_contentPane.setHorizontalGroup(
         gl_contentPane.createParallelGroup(Alignment.TRAILING)
            .addGroup(gl_contentPane.createSequentialGroup()
               .addContainerGap()
               .addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING, false)
                  .addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 193, GroupLayout.PREFERRED_SIZE)
                  .addGroup(gl_contentPane.createSequentialGroup()
                     .addComponent(lblGroup)
                     .addPreferredGap(ComponentPlacement.UNRELATED)
                     .addComponent(cbGroups, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE))
                  .addComponent(btResetAll, GroupLayout.PREFERRED_SIZE, 193, GroupLayout.PREFERRED_SIZE)
                  .addComponent(btReloadList, GroupLayout.PREFERRED_SIZE, 193, GroupLayout.PREFERRED_SIZE))
               .addPreferredGap(ComponentPlacement.RELATED)
               .addComponent(separator, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
               .addPreferredGap(ComponentPlacement.RELATED)
               .addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
                  .addGroup(Alignment.TRAILING, gl_contentPane.createSequentialGroup()
                     .addComponent(btReset, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)
                     .addPreferredGap(ComponentPlacement.RELATED)
                     .addComponent(btRefresh, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE))
                  .addComponent(panel_2, GroupLayout.DEFAULT_SIZE, 732, Short.MAX_VALUE)
                  .addComponent(panel_1, GroupLayout.DEFAULT_SIZE, 732, Short.MAX_VALUE)
                  .addGroup(gl_contentPane.createSequentialGroup()
                     .addComponent(lblStatus)
                     .addContainerGap(693, Short.MAX_VALUE))
                  .addComponent(panel, GroupLayout.DEFAULT_SIZE, 732, Short.MAX_VALUE)
                  .addGroup(gl_contentPane.createSequentialGroup()
                     .addComponent(lblMessageProcessment)
                     .addPreferredGap(ComponentPlacement.UNRELATED)
                     .addComponent(lblMsgProcessmentStatus, GroupLayout.PREFERRED_SIZE, 283, GroupLayout.PREFERRED_SIZE)
                     .addContainerGap())
                  .addComponent(lblMessageOutput)
                  .addGroup(gl_contentPane.createSequentialGroup()
                     .addComponent(lblQueryProcessment)
                     .addPreferredGap(ComponentPlacement.RELATED)
                     .addComponent(lblQryProcessmentStatus, GroupLayout.PREFERRED_SIZE, 436, GroupLayout.PREFERRED_SIZE)
                     .addGap(81))
                  .addComponent(panel_3, GroupLayout.DEFAULT_SIZE, 732, Short.MAX_VALUE)))
      );
      // Vertically the two columns run side by side. On the left come the combo row, a 13-pixel
      // gap, the list growing from 364, and then two 25-pixel buttons. On the right, headings
      // alternate with panels fixed at 60, 88, 65 and 88 pixels, followed by a gap of preferred
      // size 21 that can grow, pushing Reset and Refresh to the bottom. The separator spans the
      // height from a preferred 462, and a 7-pixel gap closes the bottom.
      gl_contentPane.setVerticalGroup(
         gl_contentPane.createParallelGroup(Alignment.LEADING)
            .addGroup(gl_contentPane.createSequentialGroup()
               .addContainerGap()
               .addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
                  .addGroup(gl_contentPane.createSequentialGroup()
                     .addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
                        .addComponent(lblGroup)
                        .addComponent(cbGroups, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                     .addGap(13)
                     .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 364, Short.MAX_VALUE)
                     .addPreferredGap(ComponentPlacement.RELATED)
                     .addComponent(btReloadList, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                     .addPreferredGap(ComponentPlacement.RELATED)
                     .addComponent(btResetAll, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                  .addGroup(gl_contentPane.createSequentialGroup()
                     .addComponent(lblStatus)
                     .addPreferredGap(ComponentPlacement.RELATED)
                     .addComponent(panel, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                     .addPreferredGap(ComponentPlacement.UNRELATED)
                     .addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
                        .addComponent(lblMessageProcessment, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                        .addComponent(lblMsgProcessmentStatus))
                     .addPreferredGap(ComponentPlacement.RELATED)
                     .addComponent(panel_1, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE)
                     .addPreferredGap(ComponentPlacement.UNRELATED)
                     .addComponent(lblMessageOutput, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                     .addPreferredGap(ComponentPlacement.RELATED)
                     .addComponent(panel_2, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                     .addPreferredGap(ComponentPlacement.UNRELATED)
                     .addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
                        .addComponent(lblQueryProcessment, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                        .addComponent(lblQryProcessmentStatus, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE))
                     .addPreferredGap(ComponentPlacement.RELATED)
                     .addComponent(panel_3, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE)
                     .addPreferredGap(ComponentPlacement.RELATED, 21, Short.MAX_VALUE)
                     .addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
                        .addComponent(btRefresh, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                        .addComponent(btReset, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)))
                  .addComponent(separator, GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE))
               .addGap(7))
      );
      // Labels added after the layout groups still land correctly, because a grid panel places
      // children by the order of add calls, and GroupLayout sizes only the panels themselves.
      lblLastMessageProduced.setFont(new Font("Tahoma", Font.PLAIN, 15));
      
      panel_2.add(lblLastMessageProduced);
      lblErrorsProduced.setFont(new Font("Tahoma", Font.PLAIN, 15));
      
      panel_2.add(lblErrorsProduced);
      lblLastErrorProduced.setFont(new Font("Tahoma", Font.PLAIN, 15));
      
      panel_2.add(lblLastErrorProduced);
      lblMsgProcessed.setFont(new Font("Tahoma", Font.PLAIN, 15));
      
      // panel_1 receives all six of its labels from here on, in row-major order.
      panel_1.add(lblMsgProcessed);
      lblMsgQueue.setFont(new Font("Tahoma", Font.PLAIN, 15));
      
      panel_1.add(lblMsgQueue);
      lblTotMsgProcessingTime.setFont(new Font("Tahoma", Font.PLAIN, 14));
      
      panel_1.add(lblTotMsgProcessingTime);
      lblAvgMsgProcessingTime.setFont(new Font("Tahoma", Font.PLAIN, 14));
      
      panel_1.add(lblAvgMsgProcessingTime);
      lblLastMsgProcessed.setFont(new Font("Tahoma", Font.PLAIN, 14));
      
      panel_1.add(lblLastMsgProcessed);
      lblLastMsgProcessing.setFont(new Font("Tahoma", Font.PLAIN, 14));
      
      panel_1.add(lblLastMsgProcessing);
      lblStatus.setFont(new Font("Tahoma", Font.PLAIN, 14));
      lblGroup.setFont(new Font("Tahoma", Font.PLAIN, 14));
      cbGroups.setFont(new Font("Tahoma", Font.PLAIN, 14));
      lblStarted.setFont(new Font("Tahoma", Font.PLAIN, 15));
      lblLastReset.setFont(new Font("Tahoma", Font.PLAIN, 14));
      panel.setBorder(new CompoundBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), new EmptyBorder(5, 5, 5, 5)));
      // Zero rows means rows are added as needed for two columns; the four labels below give
      // Started beside Last start, over Last stop beside Last reset.
      panel.setLayout(new GridLayout(0, 2, 5, 0));
      panel.add(lblStarted);
      lblLastStart.setFont(new Font("Tahoma", Font.PLAIN, 14));
      
      panel.add(lblLastStart);
      lblLastStop.setFont(new Font("Tahoma", Font.PLAIN, 14));
      
      panel.add(lblLastStop);
      
      panel.add(lblLastReset);
      // Single selection, so at most one processor is selected at a time.
      lsProcessors.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      lsProcessors.setFont(new Font("Tahoma", Font.PLAIN, 14));
      scrollPane.setViewportView(lsProcessors);
      // The GroupLayout was constructed for contentPane and must be installed on that same panel;
      // it is set last, after every group is defined.
      contentPane.setLayout(gl_contentPane);  
   }
}
