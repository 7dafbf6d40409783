package eu.belbetra.libs.abclibs.components.algorithms.siphash;

import static org.junit.Assert.assertEquals;

import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.Test;

public class SipHashTest {

	/** bytes of 0x80 and above, in the key, a whole block and the tail, hash as SipHash-2-4 does */
	@Test
	public void matchesReference() {
		byte[] key = new byte[16], m = new byte[15];
		for (int i = 0; i < key.length; i++) {
			key[i] = (byte) (0xF0 - 7 * i);
		}
		for (int i = 0; i < m.length; i++) {
			m[i] = (byte) (0x80 + 9 * i);
		}
		org.bouncycastle.crypto.macs.SipHash ref = new org.bouncycastle.crypto.macs.SipHash();
		ref.init(new KeyParameter(key));
		ref.update(m, 0, m.length);
		assertEquals(ref.doFinal(), SipHash.digest(key, m));
	}
}
