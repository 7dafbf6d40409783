package eu.belbetra.libs.abclibs.components.req;

import eu.belbetra.libs.abclibs.components.common.ChunkingOutputStream;
import eu.belbetra.libs.abclibs.components.common.ExceptionTransferOutputStream;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RequestOutputStream extends ExceptionTransferOutputStream {
	private final ChunkingOutputStream cos;

	public RequestOutputStream(OutputStream out, RequestParams params) throws IOException {
		super(new BufferedOutputStream(out));
		this.out.write(params.getRawHeader());
		cos = new ChunkingOutputStream(this.out, params.getKey(), params.getRawHeader(), params.isCompressRequest());
		// header and chunking preamble leave in one piece: a server refusing them closes at once,
		// and a client still writing would get a broken pipe instead of the refusal code
		this.out.flush();
		this.out = cos; // every write goes through the chunker; close sends the end chunk only
	}

	@Override
	public void writeException(Exception e) throws IOException {
		cos.writeException(e);
	}
}
