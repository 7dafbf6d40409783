/*
 * Wraps a stream and XORs every byte written with the Salsa20 keystream, which advances once per
 * byte in write order.
 */
package eu.belbetra.libs.abclibs.components.common;

import org.bouncycastle.crypto.engines.Salsa20Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encrypts everything written with Salsa20 (32 bytes key, 8 bytes IV), unbuffered
 */
public class Salsa20OutputStream extends FilterOutputStream {
	private final Salsa20Engine engine = new Salsa20Engine();

	public Salsa20OutputStream(OutputStream out, byte[] key, byte[] iv) {
		super(out);
		engine.init(true, new ParametersWithIV(new KeyParameter(key), iv));
	}

	@Override
	public void write(int b) throws IOException {
		// The cast keeps only the low 8 bits of b.
		out.write(engine.returnByte((byte) b));
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// Encrypting into a fresh array leaves the caller's buffer unchanged.
		byte[] enc = new byte[len];
		engine.processBytes(b, off, len, enc, 0);
		out.write(enc);
	}
}
