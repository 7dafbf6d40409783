/*
 * Provides 8-byte IVs and derives 32-byte keys from passwords. The IVs come from one process-wide
 * counter that starts at random bytes and advances by one under a lock on each request. The key is
 * the result of hashing repeatedly, each round feeding in the previous digest followed by the
 * password bytes.
 */
package eu.belbetra.libs.abclibs.components.util;

import eu.belbetra.libs.abclibs.components.algorithms.sha256.SHA256Digest;
import eu.belbetra.libs.commons.util.misc.IOUtils;

import java.security.SecureRandom;

public class EncUtils {
	private EncUtils() {
	}

	private static final int IV_SIZE = 8;
	private static final byte[] IV = new byte[IV_SIZE];

	static {
		SecureRandom sr = new SecureRandom();
		sr.nextBytes(IV);
	}

	public static byte[] getIV() {
		byte[] new_iv = getEmptyIV();
		getIV(new_iv);
		return new_iv;
	}

	/**
	 * Copies the counter value before the increment into b and adds one, carrying as a big-endian
	 * number; for example, a counter ending 0x01,0xFF returns ...0x01,0xFF and becomes
	 * ...0x02,0x00, and all 0xFF wraps around to all zero.
	 */
	private static synchronized void getIV(byte[] b) {
		int i = IV_SIZE - 1;
		
		while (true) {
			b[i] = IV[i]++;
			if (IV[i--] != 0 || i<0) break;
		}

		while (i>=0) {
			b[i] = IV[i--];
		}
	}

	public static byte[] getEmptyIV() {
		return new byte[IV_SIZE];
	}
	

	private static final int ITERATIONS = 65536;
	private static final int K_LEN_B = 256 / 8;

	/**
	 * Deterministic: the same password always gives the same 32 bytes, starting from an all-zero
	 * buffer.
	 */
	public static byte[] genKey(String password) {
		SHA256Digest sha = new SHA256Digest();

		byte[] ptext = IOUtils.stringToBytes(password);
		byte[] ctext = new byte[K_LEN_B];

		for (int i=0; i<ITERATIONS; i++) { // PBKDF
			sha.reset();
			sha.update(ctext, 0, ctext.length);
			sha.update(ptext, 0, ptext.length);
			sha.finish();
			sha.doFinal(ctext, 0);
		}

		return ctext;
	}
}
