/*
 * Window decorator that shows TransferredException failures as a plain error message with any
 * leading bracketed prefix removed, and passes every other exception to the inherited handling.
 */
package eu.belbetra.tools.flow.utils;

import eu.belbetra.libs.abclibs.exceptions.TransferredException;

import it.aton.proj.libs.aclient.gui.WindowDecorator;

import java.awt.Window;

public class ABCWindowDecorator extends WindowDecorator {

	public ABCWindowDecorator(Window gui, String iconPath) {
		super(gui, iconPath);
	}

	public ABCWindowDecorator(Window gui) {
		super(gui);
	}

	@Override
	public void reportError(String message) {
		super.reportError(message);
	}

	/**
	 * For a TransferredException it keeps the trimmed text after the first ']'. For example, "[X1]
	 * Disk full" gives "Disk full". Other exceptions return their message unchanged.
	 */
	public static String getMsg(Exception e) {
		if (e instanceof TransferredException) {
			String msg = e.getMessage();
			int pos = msg.indexOf(']');
			if (pos >= 0) {
				msg = msg.substring(pos + 1).trim();
			}
			return msg;
		} else {
			return e.getMessage();
		}
	}

	@Override
	public void reportException(Exception e) {
		if (e instanceof TransferredException) {
			// Mostra solo il messaggio...
			e.printStackTrace();
			reportError(getMsg(e));
		} else {
			super.reportException(e);
		}
	}

}
