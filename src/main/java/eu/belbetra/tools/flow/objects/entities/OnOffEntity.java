/*
 * An Entity with an on/off state that picks between two subclass images. It starts off, and while
 * it is off Entity.drawEntity hides the not-working warning.
 */
package eu.belbetra.tools.flow.objects.entities;

import java.awt.Point;
import java.awt.image.BufferedImage;

public abstract class OnOffEntity extends Entity {

	public static final String ERROR_SUFFIX = "Error";
	
	protected static final String GLOBAL_ERROR_CHANNEL = "GlobalErrorChannel";

	public OnOffEntity(Point pos, String name) {
		super(pos, name);
	}
	
	private boolean on = false;
   
	public boolean isOn() {
		return on;
	}
	
	public void setOn(boolean on) {
		this.on = on;
	}

	public abstract BufferedImage getImageOn();
	
	public abstract BufferedImage getImageOff();

	@Override
	public final BufferedImage getImage() {
		return on ? getImageOn() : getImageOff();
	}

	public final boolean isStartable() {
		return true;
	}	
}
