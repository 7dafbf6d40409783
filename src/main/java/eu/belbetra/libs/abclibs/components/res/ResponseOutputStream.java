/*
 * Sends the raw response header, then makes a chunk encoder the target of all later writes.
 */
package eu.belbetra.libs.abclibs.components.res;

import eu.belbetra.libs.abclibs.components.common.ChunkingOutputStream;
import eu.belbetra.libs.abclibs.components.common.ExceptionTransferOutputStream;

import java.io.IOException;
import java.io.OutputStream;

public class ResponseOutputStream extends ExceptionTransferOutputStream {
	private final ChunkingOutputStream cos;

	public ResponseOutputStream(OutputStream out, ResponseParams params) throws IOException {
		super(out);
		// The header goes straight to the given stream, with no buffering and no flush here.
		out.write(params.getRawHeader());
		cos = new ChunkingOutputStream(out, params.getKey(), params.getRawHeader(), params.isCompressed());
		this.out = cos; // every write goes through the chunker; close sends the end chunk only
	}

	@Override
	public void writeException(Exception e) throws IOException {
		// Handed to the chunk encoder, the same object that all writes go to.
		cos.writeException(e);
	}
}
