package eu.belbetra.tools.flow.gui.generated;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Main window: a single panel filling the frame, which the companion fills with the drawing area.
 * Nothing in it takes the focus, so keys reach the frame. The close button does nothing here.
 */
public class Canvas extends JFrame {
    private static final long serialVersionUID = 4127039181520355341L;

    public final JPanel jpMain = new JPanel();

    public Canvas() {
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Flow");
        setLocationByPlatform(true);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jpMain, GroupLayout.DEFAULT_SIZE, 800, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jpMain, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
        );

        pack();
    }
}
