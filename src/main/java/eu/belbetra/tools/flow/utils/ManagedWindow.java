/*
 * Frame decorator whose window closing goes through close(), which subclasses can override; by
 * default it disposes the window. gui must be a JFrame, since the constructor casts it.
 */
package eu.belbetra.tools.flow.utils;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Finestra {@link JFrame} con gestione della chiusura impostata e 
 * decodifica delle eccezioni.
 */
public abstract class ManagedWindow extends ABCWindowDecorator {

	public ManagedWindow(Window gui, String iconPath) {
		super(gui, iconPath);
		((JFrame) gui).setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// With DO_NOTHING_ON_CLOSE set above, this listener calling close() is the only thing that
		// closes the window.
		gui.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				ManagedWindow.this.close();
			}
		});
	}

	public void close(){
		gui.dispose();
	}
	
	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
}
