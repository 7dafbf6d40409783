package eu.belbetra.libs.abclibs.components.algorithms.sha256;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 with a finish/doFinal interface; finish() may be called before doFinal() and does not pad twice
 */
public class SHA256Digest {
	private final MessageDigest md;
	private byte[] hash;

	public SHA256Digest() {
		try {
			md = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public void reset() {
		md.reset();
		hash = null;
	}

	public void update(byte[] in, int off, int len) {
		md.update(in, off, len);
	}

	public void finish() {
		if (hash == null) {
			hash = md.digest();
		}
	}

	public int doFinal(byte[] out, int off) {
		finish();
		System.arraycopy(hash, 0, out, off, hash.length);
		reset();
		return md.getDigestLength();
	}
}
