/*
 * Stand-in for com.sun.awt.AWTUtilities, which JDK 11 and later (so JDK 17) no longer have; not
 * the JDK class. It keeps only what NotifyDialog calls, through Window.setOpacity.
 */
package com.sun.awt;

import java.awt.GraphicsDevice.WindowTranslucency;
import java.awt.Window;

public final class AWTUtilities {

	private AWTUtilities() {
	}

	/**
	 * Sets the opacity (0 to 1) of an undecorated window; does nothing where the screen does not
	 * support translucency (e.g. plain Xvfb), since Window.setOpacity throws there.
	 */
	public static void setWindowOpacity(Window window, float opacity) {
		if (window.getGraphicsConfiguration().getDevice().isWindowTranslucencySupported(WindowTranslucency.TRANSLUCENT))
			window.setOpacity(opacity);
	}
}
