/*
 * Builds a modal preferences dialog with two check boxes stacked above an Ok button. The
 * constructor creates the components and calls initComponents, which sets texts, window behaviour
 * and the GroupLayout and then packs the dialog. No listener is attached here; the components are
 * public final fields, so the code that opens the dialog can read the check boxes and handle the
 * button.
 */
package eu.belbetra.tools.flow.gui.generated;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.LayoutStyle;

public class ViewPrefsDialog extends JDialog {

	private static final long serialVersionUID = 2606489330620631995L;

	// generated code
	public ViewPrefsDialog(Frame parent, boolean modal) {
		super(parent, modal);
		
		this.setSize(new Dimension(200,120));
		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		this.setResizable(false);
		// cbImplicitErrRoutes can be used here because its field initializer runs right after the
		// super call, before the rest of this body.
		cbImplicitErrRoutes.setToolTipText("Select this for viewing comments immediately when the mouse is over an entity, and not after a delay");
		cbImplicitErrRoutes.setText("Show also implicit error routes");

		// Both must exist before initComponents configures them and adds them to the layout.
		btOk = new JButton();
		cbFastTips = new JCheckBox();

		initComponents();
	}

	private void initComponents() {

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("View Preferences");
		setLocationByPlatform(true);
		setModal(true);

		btOk.setText("Ok");

		cbFastTips.setText("Display tooltips immediately");
		cbFastTips.setToolTipText("Select this for viewing comments immediately when the mouse is over an entity, and not after a delay");

		GroupLayout layout = new GroupLayout(getContentPane());
		// Each check box starts at the left gap with a preferred width of 195, can grow without
		// limit and is followed by 10 pixels; the Ok button is pinned to the trailing edge.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
						.addGroup(GroupLayout.Alignment.LEADING,
							layout.createSequentialGroup()
								.addComponent(cbImplicitErrRoutes, GroupLayout.DEFAULT_SIZE, 195, Short.MAX_VALUE)
								.addGap(10))
							.addGroup(GroupLayout.Alignment.LEADING,
								layout.createSequentialGroup()
									.addComponent(cbFastTips, GroupLayout.DEFAULT_SIZE, 195, Short.MAX_VALUE)
									.addGap(10)))
					.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addComponent(btOk)
						.addContainerGap())))
		);
		// The three components are stacked with unrelated spacing, and the stretchable bottom gap
		// takes any extra height.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(cbImplicitErrRoutes)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(cbFastTips)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(btOk)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		getContentPane().setLayout(layout);

		// pack() gives the dialog the size its layout needs.
		pack();
	}

	public final JButton btOk;
	public final JCheckBox cbImplicitErrRoutes = new JCheckBox();
	public final JCheckBox cbFastTips;

}
