package eu.belbetra.libs.circularmenu;

import java.awt.image.BufferedImage;

/**
 * One sector of a {@link CircularMenu}: icon, caption and the name of the public no-argument
 * method called on the menu's handler when the sector is chosen. A disabled sector is drawn
 * greyed and cannot be chosen.
 */
public class SectorDef {
	private final BufferedImage icon;
	private final String caption;
	private final String handlerMethodName;
	private final boolean enabled;

	public SectorDef(BufferedImage icon, String caption, String handlerMethodName) {
		this(icon, caption, handlerMethodName, true);
	}

	public SectorDef(BufferedImage icon, String caption, String handlerMethodName, boolean enabled) {
		this.icon = icon;
		this.caption = caption;
		this.handlerMethodName = handlerMethodName;
		this.enabled = enabled;
	}

	public BufferedImage getIcon() {
		return icon;
	}

	public String getCaption() {
		return caption;
	}

	public String getHandlerMethodName() {
		return handlerMethodName;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
