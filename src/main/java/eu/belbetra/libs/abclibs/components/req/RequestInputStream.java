/*
 * Server-side wrapper for a request stream. It parses the request header from the raw stream with
 * the key broker, then sends every read, skip and availability query through a chunking stream
 * built from the resolved key and the re-encoded header. The parsed parameters stay available to
 * whoever builds the reply.
 */
package eu.belbetra.libs.abclibs.components.req;

import eu.belbetra.libs.abclibs.components.common.ChunkingInputStream;
import eu.belbetra.libs.abclibs.components.common.KeyBroker;
import eu.belbetra.libs.abclibs.components.common.TrxParams;
import eu.belbetra.libs.abclibs.exceptions.ProtocolException;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RequestInputStream extends FilterInputStream {
	/**
	 * Shadows the inherited field, so super.in still names the raw stream while this field holds
	 * the chunking stream.
	 */
	private final InputStream in;
	private final RequestParams reqp;

	private boolean closed = false;

	public RequestInputStream(InputStream in, KeyBroker kb) throws IOException {
		super(in);

		// The header has to be consumed from the raw stream before the chunking stream is built,
		// because that stream needs the key and header it yields.
		reqp = RequestParams.load(super.in, kb);
		this.in = new ChunkingInputStream(super.in, reqp.getKey(), reqp.getRawHeader());
	}

	@Override
	public int read() throws IOException {
		if (closed) {
			throw new ProtocolException("Stream already closed");
		}
		return in.read();
	}

	@Override
	public int read(byte[] b) throws IOException {
		if (closed) {
			throw new ProtocolException("Stream already closed");
		}
		return in.read(b);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (closed) {
			throw new ProtocolException("Stream already closed");
		}
		return in.read(b, off, len);
	}

	@Override
	public long skip(long n) throws IOException {
		if (closed) {
			throw new ProtocolException("Stream already closed");
		}
		return in.skip(n);
	}

	@Override
	public int available() throws IOException {
		if (closed) {
			throw new ProtocolException("Stream already closed");
		}
		return in.available();
	}

	@Override
	public void close() {
		closed = true;
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	public TrxParams getTrxParams() {
		return reqp;
	}
}
