/*
 * Output filter that adds writeException, which ChunkingOutputStream implements as an exception
 * chunk on the stream.
 */
package eu.belbetra.libs.abclibs.components.common;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class ExceptionTransferOutputStream extends FilterOutputStream {

	public ExceptionTransferOutputStream(OutputStream out) {
		super(out);
	}

	public abstract void writeException(Exception e) throws IOException;

}
