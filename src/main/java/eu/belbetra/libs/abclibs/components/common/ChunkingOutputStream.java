/*
 * Splits written bytes into fixed-size chunks in the framing that ChunkingInputStream reads. The
 * stream is an optional random IV, after which the rest is Salsa20-encrypted, then an 8-byte
 * SipHash of hdrData, then the chunk size, then one typed chunk per non-empty flush, each with an
 * 8-byte SipHash of its payload. Writes fill the chunk buffer and flush when it is full. flush and
 * writeException share the deflater and compressedChunk, and close appends the end marker.
 */
package eu.belbetra.libs.abclibs.components.common;

import eu.belbetra.libs.abclibs.components.algorithms.siphash.SipHash;
import eu.belbetra.libs.abclibs.components.util.EncUtils;
import eu.belbetra.libs.commons.util.misc.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.zip.Deflater;

public class ChunkingOutputStream extends ExceptionTransferOutputStream {
	private static final int DEFAULT_CHUNK_SIZE = 65536;
	/**
	 * Raw deflate without a zlib header, matched by the reader's Inflater(true).
	 */
	protected static final boolean NOWRAP = true;
	/**
	 * Length of each SipHash trailer; the reader sizes its hash buffers from it.
	 */
	protected static final int CRC_SIZE = 8;
	private final byte[] chunk, crc, compressedChunk;
	private final int size;
	private int index;
	private final boolean compressed;
	private final Deflater deflater;

	public ChunkingOutputStream(OutputStream out, byte[] key, byte[] hdrData, int size, boolean compressed)
			throws IOException {
		super(out);
		this.size = size;
		chunk = new byte[this.size];
		crc = new byte[CRC_SIZE];
		this.compressed = compressed;
		if (this.compressed) {
			deflater = new Deflater(Deflater.BEST_COMPRESSION, NOWRAP);
			compressedChunk = new byte[this.size];
		} else {
			deflater = null;
			compressedChunk = null;
		}
		index = 0;
		byte[] iv;
		// The IV goes out before the cipher wrapper is installed, so the reader gets it in clear.
		if (key != null) {
			iv = EncUtils.getIV();
			this.out.write(iv);
			this.out = new Salsa20OutputStream(this.out, key, iv);
		}
		SipHash.longToBytes(SipHash.digest(SipHash.FIXED_KEY, hdrData, 0, hdrData.length), crc, 0);
		this.out.write(crc);
		IOUtils.writeNumber(this.size, this.out);
	}

	public ChunkingOutputStream(OutputStream out, byte[] key, byte[] hdrData, boolean compressed) throws IOException {
		this(out, key, hdrData, DEFAULT_CHUNK_SIZE, compressed);
	}

	public ChunkingOutputStream(OutputStream out, byte[] hdrData, int size, boolean compressed) throws IOException {
		this(out, null, hdrData, size, compressed);
	}

	public ChunkingOutputStream(OutputStream out, byte[] hdrData, boolean compressed) throws IOException {
		this(out, null, hdrData, DEFAULT_CHUNK_SIZE, compressed);
	}

	@Override
	public void write(int b) throws IOException {
		chunk[index++] = (byte) b;
		// Flushing exactly at size emits a full-length chunk, which has no length field.
		if (index == size) {
			flush();
		}
	}

	@Override
	public void write(byte[] b) throws IOException {
		for (byte val : b) {
			write(val);
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		for (int i = off; i < off + len; i++) {
			write(b[i]);
		}
	}

	@Override
	public void flush() throws IOException {
		// An empty buffer writes nothing, so repeated flushes add no empty chunks.
		if (this.index == 0) {
			return;
		}
		int toWriteSize = this.index;
		byte[] toWriteChunk = this.chunk;
		boolean compressed = false;
		if (this.compressed) {
			deflater.setInput(this.chunk, 0, this.index);
			deflater.finish();
			toWriteSize = deflater.deflate(this.compressedChunk);
			deflater.reset();
			// Compression is kept only if it saves space. Deflate output cut off at the buffer
			// returns size, which is at least index, so it also falls back to raw. For example,
			// 100 bytes deflating to 40 go out as CHUNK_COMPRESSED with length 40, while output
			// longer than 100 goes out raw as CHUNK_PARTIAL with length 100.
			if (toWriteSize >= this.index) {
				toWriteSize = this.index;
				toWriteChunk = this.chunk;
			} else {
				toWriteChunk = this.compressedChunk;
				compressed = true;
			}
		}
		// The hash covers the bytes exactly as sent, in compressed form when compressed.
		SipHash.longToBytes(SipHash.digest(SipHash.FIXED_KEY, toWriteChunk, 0, toWriteSize), crc, 0);
		if (compressed) {
			this.out.write(ChunkType.CHUNK_COMPRESSED.getHeader());
			IOUtils.writeNumber(toWriteSize, this.out);
		} else {
			if (toWriteSize == this.size) {
				this.out.write(ChunkType.CHUNK_FULL_LENGTH.getHeader());
			} else {
				this.out.write(ChunkType.CHUNK_PARTIAL.getHeader());
				IOUtils.writeNumber(toWriteSize, this.out);
			}
		}
		this.out.write(toWriteChunk, 0, toWriteSize);
		this.out.write(crc, 0, crc.length);
		this.index = 0;
		this.out.flush();
	}

	@Override
	public void close() throws IOException {
		// Pending bytes go out before the end marker; the wrapped stream is flushed but not
		// closed.
		flush();
		out.write(ChunkType.CHUNK_END.getHeader());
		out.flush();
		if (deflater != null) {
			deflater.end();
		}
	}

	@Override
	public void writeException(Exception ex) throws IOException {
		// Buffered data is flushed first, so the exception chunk follows every byte written before
		// it.
		flush();
		String exceptionName = ex.getClass().getCanonicalName();
		String exceptionMessage = ex.getMessage();
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		pw.close();
		String stackTrace = sw.toString();

		ByteArrayOutputStream bytos = new ByteArrayOutputStream();
		IOUtils.writeString(exceptionName, bytos);
		IOUtils.writeString(exceptionMessage, bytos);
		IOUtils.writeString(stackTrace, bytos);

		byte[] exceptionBytes = bytos.toByteArray();

		int sizeOfExceptionBytes = exceptionBytes.length;
		byte[] finalExceptionBytes = exceptionBytes;
		boolean compressed = false;
		if (this.compressed) {
			deflater.setInput(exceptionBytes, 0, exceptionBytes.length);
			deflater.finish();
			sizeOfExceptionBytes = deflater.deflate(this.compressedChunk);
			// the compressed data may not fit into the buffer
			boolean complete = deflater.finished();
			deflater.reset();
			// Falls back to raw bytes when deflate did not finish within the buffer or saved
			// nothing.
			if (!complete || sizeOfExceptionBytes >= exceptionBytes.length) {
				sizeOfExceptionBytes = exceptionBytes.length;
				finalExceptionBytes = exceptionBytes;
			} else {
				finalExceptionBytes = this.compressedChunk;
				compressed = true;
			}
		}
		SipHash.longToBytes(SipHash.digest(SipHash.FIXED_KEY, finalExceptionBytes, 0, sizeOfExceptionBytes), crc, 0);
		if (compressed) {
			this.out.write(ChunkType.CHUNK_COMPRESSED_EXCEPTION.getHeader());
			// The compressed form sends the original length first, so the reader knows how far to
			// inflate; the stored length follows.
			IOUtils.writeNumber(exceptionBytes.length, this.out);
		} else {
			this.out.write(ChunkType.CHUNK_EXCEPTION.getHeader());
		}
		IOUtils.writeNumber(sizeOfExceptionBytes, out);
		out.write(finalExceptionBytes, 0, sizeOfExceptionBytes);
		out.write(crc, 0, crc.length);
		out.flush();
	}
}
