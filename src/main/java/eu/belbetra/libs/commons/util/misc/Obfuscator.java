/*
 * Reversibly scrambles text. Its UTF-8 bytes are chained with XOR, the first against MAGIC and
 * each later byte against the previous scrambled byte, and the result is Base64-encoded. decode
 * walks back from the last byte, so each predecessor is still scrambled when it is used.
 */
package eu.belbetra.libs.commons.util.misc;

import eu.belbetra.libs.commons.util.armors.Base64;

import java.nio.charset.Charset;

public class Obfuscator {

	private static final Charset DEFAULT_CHARSET = Charset.forName("UTF8");
	private static final byte MAGIC = (byte)0xAA;

	public static String obfuscate(String text) {
		if(text == null) return null;
		if(text.isEmpty()) return "";
		byte[] data = text.getBytes(DEFAULT_CHARSET);
		data[0] ^= MAGIC;
		for(int i=1;i<data.length;i++) data[i] ^= data[i-1];
		return Base64.encode(data);
	}

	public static String decode(String obfuscatedText) {
		if(obfuscatedText == null) return null;
		if(obfuscatedText.isEmpty()) return "";
		byte[] data = Base64.decode(obfuscatedText);
		for(int i=data.length-1;i>0;i--) {
			data[i] ^= data[i-1];
		}
		data[0] ^= MAGIC;
		return new String(data, DEFAULT_CHARSET);
	}

}
