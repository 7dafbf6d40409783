/*
 * Reads the response header with the given key first, then routes every later read through a chunk
 * decoder built from that header's key.
 */
package eu.belbetra.libs.abclibs.components.res;

import eu.belbetra.libs.abclibs.components.common.ChunkingInputStream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResponseInputStream extends FilterInputStream {

	public ResponseInputStream(InputStream in, byte[] key) throws IOException {
		super(in);
		ResponseParams resp = ResponseParams.load(in, key);
		this.in = new ChunkingInputStream(in, resp.getKey(), resp.getRawHeader());
	}
}
