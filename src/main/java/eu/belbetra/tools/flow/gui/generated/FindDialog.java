/*
 * Builds a search dialog with a filter text field and two option check boxes above a
 * single-selection list of entity names, plus a button to confirm the choice. Every control is
 * created and laid out in the constructor. The controls are public final fields reachable from
 * outside the class, and no listeners are attached to them here.
 */
package eu.belbetra.tools.flow.gui.generated;

import java.awt.Font;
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
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;

public class FindDialog extends JDialog {
	private static final long serialVersionUID = 2508549948711563538L;
	/**
	 * Field initializers run before the constructor body, so every control already exists when the
	 * layout below refers to it.
	 */
	public final JButton btnOk = new JButton("Select this entity");
	public final JTextField tfFilter = new JTextField();
	public final JList<String> lsEntities = new JList<String>();
	public final JCheckBox cbLookInCfg = new JCheckBox("Search also in configuration values");
	public final JCheckBox cbLookInComments = new JCheckBox("Search also in comments");

	/**
	 * Create the dialog.
	 */
	public FindDialog(Frame parent, boolean modal) {
		super(parent, modal);
		
		setLocationByPlatform(true);
		// Turns modality on again after super, so the dialog ends up modal whatever value the
		// caller passed.
		setModal(true);
		setTitle("Find...");
		
		{
			
			JLabel lblFilter = new JLabel("Filter:");
			
			JLabel lblSelectAProcessor = new JLabel("Select an entity to center the view on it");
			
			
			JScrollPane scrollPane = new JScrollPane();
			// Ten columns only sets the field's preferred width; the layout below stretches it.
			tfFilter.setColumns(10);
			// If the named font family is not installed, the platform substitutes another font.
			lblSelectAProcessor.setFont(new Font("Tahoma", Font.PLAIN, 12));
			
			
			{
				// Sets the size to 298 by 584 and the position to 100,100; no pack() follows, so
				// these bounds, not the preferred sizes below, give the size the dialog opens
				// with.
				setBounds(100, 100, 298, 584);
				GroupLayout groupLayout = new GroupLayout(getContentPane());
				// Each row spans the width between the container gaps, starting at 262 pixels; the
				// filter field and check boxes sit right of the Filter label at 230 pixels, and
				// the comments box is the only one of them that cannot stretch.
				groupLayout.setHorizontalGroup(
					groupLayout.createParallelGroup(Alignment.TRAILING)
						.addGroup(groupLayout.createSequentialGroup()
							.addContainerGap()
							.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
								.addComponent(scrollPane, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 262, Short.MAX_VALUE)
								.addComponent(btnOk, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 262, Short.MAX_VALUE)
								.addComponent(lblSelectAProcessor, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 262, Short.MAX_VALUE)
								.addGroup(Alignment.LEADING, groupLayout.createSequentialGroup()
									.addComponent(lblFilter)
									.addPreferredGap(ComponentPlacement.RELATED)
									.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(cbLookInComments, GroupLayout.PREFERRED_SIZE, 230, GroupLayout.PREFERRED_SIZE)
										.addComponent(cbLookInCfg, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 230, Short.MAX_VALUE)
										.addComponent(tfFilter, GroupLayout.DEFAULT_SIZE, 230, Short.MAX_VALUE)))
								)
							.addContainerGap())
				);
				// Top to bottom: the prompt, the filter row, the two check boxes, the list and the
				// button; only the list's scroll pane grows with the window height.
				groupLayout.setVerticalGroup(
					groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addContainerGap()
							.addComponent(lblSelectAProcessor)
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
								.addComponent(tfFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblFilter))
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addComponent(cbLookInCfg)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(cbLookInComments)
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 389, Short.MAX_VALUE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(btnOk)
							.addContainerGap())
				);
				
				
				// At most one entity can be selected at a time.
				lsEntities.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				scrollPane.setViewportView(lsEntities);
				getContentPane().setLayout(groupLayout);
			}
		}
	}

}
