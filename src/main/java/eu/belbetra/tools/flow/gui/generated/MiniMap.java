/*
 * Builds the map dialog: one public panel that fills the content pane with a preferred size of 800
 * by 600 pixels and grows without limit when resized.
 */
package eu.belbetra.tools.flow.gui.generated;

import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Map of the whole configuration: a single panel filling the dialog, filled by the companion.
 */
public class MiniMap extends JDialog {
    private static final long serialVersionUID = -2960744617371382052L;

    public final JPanel jpMap = new JPanel();

    public MiniMap(Frame parent, boolean modal) {
        // Unlike the other dialogs here, modality is left as the caller passes it, so a non-modal
        // map does not block other windows.
        super(parent, modal);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Map");
        setLocationByPlatform(true);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jpMap, GroupLayout.DEFAULT_SIZE, 800, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jpMap, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
        );

        pack();
    }
}
