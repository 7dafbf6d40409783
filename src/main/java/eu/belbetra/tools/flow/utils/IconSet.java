/*
 * Supplies per-family icons in normal and off variants from /images/families, keeping each image
 * in a static map after its first successful load. The family is the signature text before its
 * first '/'. A null signature, or an image that fails to load, falls back to the Custom images,
 * which load when the class initialises and end the process if missing.
 */
package eu.belbetra.tools.flow.utils;

import gnu.trove.map.hash.THashMap;

import java.awt.image.BufferedImage;
import java.util.Map;

public class IconSet{
	
	private static final Map<String, BufferedImage> ICONS = new THashMap<String, BufferedImage>();
	private static final Map<String, BufferedImage> OFF_ICONS = new THashMap<String, BufferedImage>();
	private static final BufferedImage CUSTOM = GraphUtils.loadImg("/images/families/Custom.png");
	private static final BufferedImage CUSTOM_OFF = GraphUtils.loadImg("/images/families/Custom_off.png");
	
	private IconSet() {}

	/**
	 * Failed loads are not cached, so an unknown family is retried on every call. For example,
	 * "Net/Send" loads Net.png once and later comes from ICONS.
	 */
	public static BufferedImage getIcon(String signature) {
		// Estrai il nome della famiglia...
		signature = extractFamily(signature);
		if(signature == null) {
			return CUSTOM;
		}
		BufferedImage icon = ICONS.get(signature);
		if(!ICONS.containsKey(signature)) {
			icon = GraphUtils.tryLoadImg("/images/families/" + signature + ".png");
			if(icon == null) {
				return CUSTOM;
			} else {
				ICONS.put(signature, icon);
			}
		}
		return icon;
	}

	public static BufferedImage getOffIcon(String signature) {
		// Estrai il nome della famiglia...
		signature = extractFamily(signature);
		if(signature == null) {
			return CUSTOM_OFF;
		}
		BufferedImage icon = OFF_ICONS.get(signature);
		if(!OFF_ICONS.containsKey(signature)) {
			icon = GraphUtils.tryLoadImg("/images/families/" + signature + "_off.png");
			if(icon == null) {
				return CUSTOM_OFF;
			} else {
				OFF_ICONS.put(signature, icon);
			}
		}
		return icon;
	}

	private static String extractFamily(String signature) {
		if(signature == null) {
			return null;
		}
		int pos = signature.indexOf('/');
		if(pos >= 0) {
			return signature.substring(0, pos);
		} else {
			return signature;
		}
	}
	
}
