/*
 * Builds a modal Swing dialog for choosing configurations to add: a key list on the left, an HTML
 * help pane and a scriptable checkbox on the right, and Cancel and Ok buttons at the bottom right.
 * The constructor only creates and lays out components. It adds no listeners, data or selection
 * handling, so calling code uses the public final fields to fill the list, show help, read the
 * checkbox and react to the buttons. The dialog is packed but not shown.
 */
package eu.belbetra.tools.flow.gui.generated;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.UIManager;

/**
 * 
 * The "Add" dialog for configurations.
 * 
 * <p>
 * The public components to be wired by the caller:
 * <ul>
 * <li><b>liConfigKeys</b> with a List of {@link String} whose items are the selectable configurations
 * <li><b>tpHelp</b> accept HTML format to describe the selected option (specified in liConfigKeys)
 * <li><b>btOk</b> to confirm the selected options
 * <li><b>btCancel</b> to reset all, exit or discard the selection
 * </ul>
 * 
 * Layout-only components (separators, labels, scroll panes) are kept local
 * 
 */
public class AddConfigDialog extends JDialog {

	/**
	 * Created at its declaration rather than in the constructor, so the tooltip can be set first;
	 * it sits under the help pane and only the caller reads its state.
	 */
	public final JCheckBox cbScriptable = new JCheckBox("This config is scriptable");
	public final JButton btOk;
	public final JButton btCancel;
	/**
	 * No selection mode or renderer is set here, so JList's default multiple-interval selection
	 * applies, which the ctrl hint in jLabel3 relies on; any bold rendering of mandatory keys has
	 * to come from the caller.
	 */
	public final JList<String> liConfigKeys;
	public final JTextPane tpHelp;

	public AddConfigDialog(Frame parent, boolean modal) {
		// The modal flag is passed on here, but setModal(true) below turns modality on again, so
		// the dialog is modal for either value.
		super(parent, modal);
		cbScriptable.setToolTipText("This configuration can contain a Lua script");
		btOk = new JButton();
		btCancel = new JButton();
		JSeparator jSeparator1 = new JSeparator();
		JSeparator jSeparator2 = new JSeparator();
		JLabel jLabel2 = new JLabel();
		JScrollPane jScrollPane1 = new JScrollPane();
		liConfigKeys = new JList<>();
		JScrollPane jScrollPane2 = new JScrollPane();
		tpHelp = new JTextPane();
		JLabel jLabel1 = new JLabel();
		JLabel jLabel3 = new JLabel();

		// Closing from the title bar disposes the dialog rather than hiding it, and nothing here
		// routes that close through btCancel.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Add a new configuration");
		setLocationByPlatform(true);
		setModal(true);

		btOk.setText("Ok");

		btCancel.setText("Cancel");

		jLabel2.setText("Add configuration");

		jScrollPane1.setViewportView(liConfigKeys);

		// The disabled background and missing border make the pane read as static text; with the
		// text/html content type, whatever the caller sets is rendered as HTML.
		tpHelp.setBackground(UIManager.getDefaults().getColor("TextPane.disabledBackground"));
		tpHelp.setBorder(null);
		tpHelp.setContentType("text/html");
		tpHelp.setEditable(false);
		jScrollPane2.setViewportView(tpHelp);

		jLabel1.setText("Help");

		jLabel3.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10));
		jLabel3.setText("<html><i>(press ctrl for multiple selection; in <b>bold</b> mandatory configs)</i></html>");

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		// Across, the list (200 px default) and the help column (189 px) share a row. The
		// separators and hint stretch to the 395 px width, and the buttons align right with Cancel
		// before Ok.
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
						.addComponent(jLabel2)
						.addComponent(jSeparator2, javax.swing.GroupLayout.DEFAULT_SIZE, 395, Short.MAX_VALUE)
						.addGroup(layout.createSequentialGroup()
							.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
							.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
							.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
								.addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 189, Short.MAX_VALUE)
								.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
									.addComponent(jLabel1, javax.swing.GroupLayout.Alignment.TRAILING)
									.addComponent(cbScriptable, javax.swing.GroupLayout.PREFERRED_SIZE, 189, javax.swing.GroupLayout.PREFERRED_SIZE))))
						.addComponent(jSeparator1, javax.swing.GroupLayout.DEFAULT_SIZE, 395, Short.MAX_VALUE)
						.addGroup(layout.createSequentialGroup()
							.addComponent(btCancel)
							.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(btOk))
						.addComponent(jLabel3, javax.swing.GroupLayout.DEFAULT_SIZE, 395, Short.MAX_VALUE))
					.addContainerGap())
		);
		// Down, the help label, the help pane (163 px) and the checkbox stack beside the list (208
		// px). The hint, a separator and the baseline-aligned buttons follow below.
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(jLabel2)
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(jSeparator2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
							.addComponent(jLabel1)
							.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 163, Short.MAX_VALUE)
							.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(cbScriptable))
						.addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 208, Short.MAX_VALUE))
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(jLabel3)
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
						.addComponent(btOk)
						.addComponent(btCancel))
					.addContainerGap())
		);

		getContentPane().setLayout(layout);

		// This runs after the layout is installed, so the size comes from the preferred sizes
		// given above.
		pack();
	}

	private static final long serialVersionUID = -4568194784225734093L;

}
