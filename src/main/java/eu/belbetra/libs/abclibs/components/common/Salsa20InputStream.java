/*
 * XORs each byte read with a Salsa20 keystream set up from the key and IV, undoing
 * Salsa20OutputStream when both use the same pair. Both read methods advance the engine's single
 * keystream, so bytes must arrive in the order they were written.
 */
package eu.belbetra.libs.abclibs.components.common;

import org.bouncycastle.crypto.engines.Salsa20Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decrypts what Salsa20OutputStream wrote, reading no more than asked
 */
public class Salsa20InputStream extends FilterInputStream {
	private final Salsa20Engine engine = new Salsa20Engine();

	public Salsa20InputStream(InputStream in, byte[] key, byte[] iv) {
		super(in);
		engine.init(false, new ParametersWithIV(new KeyParameter(key), iv));
	}

	@Override
	public int read() throws IOException {
		int c = in.read();
		// End of stream (-1) passes through unmasked and leaves the keystream where it is; the &
		// 0xff keeps a decrypted 0xFF from reading as -1.
		return (c < 0 ? c : engine.returnByte((byte) c) & 0xff);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		if (n > 0) {
			engine.processBytes(b, off, n, b, off);
		}
		return n;
	}
}
