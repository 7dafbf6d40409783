package eu.belbetra.tools.flow.gui.components;

import eu.belbetra.tools.flow.gui.components.NotifyDialog.NotifyType;

import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Needs an X display, as the build's other GUI tests do. */
public class NotifyDialogTest {

	/** A double click on a notice that does not fade by itself closes it, with no exception. */
	@Test(timeout = 20000)
	public void doubleClickCloses() throws Exception {
		JFrame frame = new JFrame();
		NotifyDialog[] d = new NotifyDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			d[0] = new NotifyDialog("Error", "text", NotifyType.ERROR, false, new Menubar(null, null), frame);
			for (int i = 1; i <= 2; i++)
				d[0].dispatchEvent(new MouseEvent(d[0], MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, i, false, MouseEvent.BUTTON1));
		});
		while (d[0].isDisplayable()) // disposed once the fade ends
			Thread.sleep(50);
		SwingUtilities.invokeAndWait(frame::dispose);
	}
}
