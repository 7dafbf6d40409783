/*
 * Reads the chunked stream that ChunkingOutputStream writes. The stream is an optional IV, after
 * which everything is Salsa20-decrypted, then an 8-byte SipHash of hdrData that must match the
 * caller's own, then the chunk size, then typed chunks, each followed by its SipHash. read() loads
 * one chunk at a time into the chunk buffer through readChunk, inflating compressed chunks, and
 * serves bytes from it until index reaches limit. The end chunk sets end; exception chunks are
 * decoded and rethrown as TransferredException. The other read methods and skip all go through
 * read().
 */
package eu.belbetra.libs.abclibs.components.common;

import eu.belbetra.libs.abclibs.components.algorithms.siphash.SipHash;
import eu.belbetra.libs.abclibs.components.util.EncUtils;
import eu.belbetra.libs.abclibs.exceptions.AuthFailedException;
import eu.belbetra.libs.abclibs.exceptions.CorruptedDataException;
import eu.belbetra.libs.abclibs.exceptions.ProtocolException;
import eu.belbetra.libs.abclibs.exceptions.TransferredException;
import eu.belbetra.libs.commons.util.misc.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class ChunkingInputStream extends FilterInputStream {
	private final byte[] chunk;
	private final byte[] calcCrc, readCrc;
	private final int size;
	private int index, limit;
	private boolean end;
	private Inflater inflater;
	private byte[] chunkDecompressed;

	public ChunkingInputStream(InputStream in, byte[] hdrData) throws IOException {
		this(in, null, hdrData);
	}

	public ChunkingInputStream(InputStream in, byte[] passkey, byte[] hdrData) throws IOException {
		super(in);
		this.end = false;
		this.calcCrc = new byte[ChunkingOutputStream.CRC_SIZE];
		this.readCrc = new byte[ChunkingOutputStream.CRC_SIZE];
		this.inflater = null;
		this.chunkDecompressed = null;
		// The IV is read in clear before the cipher wrapper is installed, so the header hash and
		// everything after it are decrypted; a wrong passkey therefore shows up as a header-hash
		// mismatch.
		if (passkey != null) {
			byte[] iv = EncUtils.getEmptyIV();
			IOUtils.readStream(this.in, iv);
			this.in = new Salsa20InputStream(this.in, passkey, iv);
		}
		SipHash.longToBytes(SipHash.digest(SipHash.FIXED_KEY, hdrData, 0, hdrData.length), calcCrc, 0);
		IOUtils.readStream(this.in, readCrc);
		if (!Arrays.equals(calcCrc, readCrc)) {
			throw new AuthFailedException("Wrong key or corrupted header data");
		}
		// The size bounds every chunk length, the decompression buffer and exception reads, so
		// zero or negative is rejected.
		size = (int) IOUtils.readNumber(this.in);
		if (size <= 0) {
			throw new ProtocolException("Invalid chunk size");
		}
		chunk = new byte[size];
		index = 0;
	}

	/**
	 * Returns true only for the end chunk; exception chunks never return here because
	 * manageException always throws.
	 */
	private boolean readChunk() throws IOException {
		boolean endReached = true;
		ChunkType chunkType = ChunkType.decode(IOUtils.readStreamByte(this.in));
		if (chunkType == null) {
			throw new ProtocolException("Unknown chunk header");
		}
		switch (chunkType) {
		case CHUNK_COMPRESSED_EXCEPTION:
		case CHUNK_EXCEPTION:
			manageException(chunkType);
			break;
		case CHUNK_FULL_LENGTH:
			// A full-length chunk carries no length field; its length is the agreed size.
			limit = size;
			break;
		case CHUNK_PARTIAL:
		case CHUNK_COMPRESSED:
			// For compressed chunks this is the stored, compressed length, which must fit the
			// buffer just like a partial one.
			limit = (int) IOUtils.readNumber(this.in);
			if (limit < 0 || limit > size) {
				throw new ProtocolException("Invalid chunk length");
			}
			break;
		case CHUNK_END:
			endReached = true;
			limit = -1;
			break;
		default:
			throw new ProtocolException("Unknown chunk header");
		}
		// limit is -1 only after the end chunk, so no payload or hash is read then.
		if (limit >= 0) {
			IOUtils.readStream(this.in, chunk, 0, limit);
			SipHash.longToBytes(SipHash.digest(SipHash.FIXED_KEY, chunk, 0, limit), calcCrc, 0);
			IOUtils.readStream(this.in, readCrc);
			if (!Arrays.equals(calcCrc, readCrc)) {
				throw new CorruptedDataException();
			}
			endReached = false;
			if (chunkType == ChunkType.CHUNK_COMPRESSED) {
				prepareInflater();
				inflater.setInput(chunk, 0, limit);
				try {
					// The inflated length replaces limit; chunkDecompressed is size bytes long, so
					// the result still fits in chunk.
					limit = inflater.inflate(chunkDecompressed);
					System.arraycopy(chunkDecompressed, 0, chunk, 0, limit);
				} catch (DataFormatException e) {
					throw new ProtocolException("In uncompressing data", e);
				}
			}
		}
		return endReached;
	}

	private void manageException(ChunkType chunkType) throws IOException {
		// Compressed exception chunks carry the inflated length first and the stored length
		// second; only the stored length is capped by size, while the inflated one just bounds the
		// loop below.
		int excSize = (int) IOUtils.readNumber(this.in);
		int realSize = 0;
		if (chunkType == ChunkType.CHUNK_COMPRESSED_EXCEPTION) {
			realSize = excSize;
			excSize = (int) IOUtils.readNumber(this.in);
			if (realSize < 0 || excSize > size) {
				throw new ProtocolException("Invalid exception length");
			}
		}
		if (excSize < 0) {
			throw new ProtocolException("Invalid exception length");
		}
		byte[] exc = readBlock(excSize);
		SipHash.longToBytes(SipHash.digest(SipHash.FIXED_KEY, exc, 0, excSize), calcCrc, 0);
		IOUtils.readStream(this.in, readCrc);
		if (!Arrays.equals(calcCrc, readCrc)) {
			throw new CorruptedDataException();
		}
		if (chunkType == ChunkType.CHUNK_COMPRESSED_EXCEPTION) {
			ByteArrayOutputStream excDecompressed = new ByteArrayOutputStream(Math.min(realSize, size));
			prepareInflater();
			inflater.setInput(exc, 0, excSize);
			try {
				// Inflates in pieces no larger than the scratch buffer and never past realSize. It
				// stops early when the inflater produces nothing and wants more input or a
				// dictionary, so the loop cannot spin.
				while (excDecompressed.size() < realSize && !inflater.finished()) {
					int n = inflater.inflate(chunkDecompressed, 0,
							Math.min(chunkDecompressed.length, realSize - excDecompressed.size()));
					if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
						break;
					}
					excDecompressed.write(chunkDecompressed, 0, n);
				}
				exc = excDecompressed.toByteArray();
				excSize = exc.length;
			} catch (DataFormatException e) {
				throw new ProtocolException("In uncompressing data", e);
			}
		}
		// The payload holds three strings in the writer's order: class name, message, stack trace.
		ByteArrayInputStream bis = new ByteArrayInputStream(exc);
		String excName = IOUtils.readString(bis);
		String excMessage = IOUtils.readString(bis);
		String excStackTrace = IOUtils.readString(bis);
		throw new TransferredException(excName, excMessage, excStackTrace);
	}

	/**
	 * Reads count bytes in pieces of at most size, so memory grows with the bytes that actually
	 * arrive instead of being allocated from the declared count.
	 */
	private byte[] readBlock(int count) throws IOException {
		byte[] buf = new byte[Math.min(count, size)];
		ByteArrayOutputStream bos = new ByteArrayOutputStream(buf.length);
		int remaining = count;
		while (remaining > 0) {
			int n = Math.min(remaining, buf.length);
			IOUtils.readStream(this.in, buf, 0, n);
			bos.write(buf, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}

	/**
	 * Created lazily in nowrap mode to match the writer's raw deflate, and reset before each reuse
	 * so every chunk decompresses on its own.
	 */
	private void prepareInflater() {
		if (inflater == null) {
			inflater = new Inflater(true);
			chunkDecompressed = new byte[size];
		} else {
			inflater.reset();
		}
	}

	@Override
	public int read() throws IOException {
		// limit starts at 0, so the first call loads the first chunk. After the end chunk, limit
		// is -1 and end stays true, so later calls return -1 without reading.
		if (index == limit || limit == 0) {
			end = readChunk();
			index = 0;
		}
		if (end) {
			return -1;
		}
		return (chunk[index++] & 0xff);
	}

	@Override
	public int read(byte[] b) throws IOException {
		return this.read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (end) {
			return -1;
		}
		int read = 0;
		// Copies one byte at a time through read(), so one request can span several chunks and may
		// block while the next chunk arrives.
		for (; read < len; read++) {
			int c = read();
			if (end) {
				break;
			}
			b[off + read] = (byte) c;
		}
		// Returns -1 only when nothing was copied; a partial read that meets the end returns its
		// count.
		return (end && read == 0) ? -1 : read;
	}

	@Override
	public long skip(long n) throws IOException {
		// skipped bytes are read, so they pass through the chunk decoding as well
		long skipped = 0;
		while (skipped < n && read() >= 0) {
			skipped++;
		}
		return skipped;
	}

	@Override
	public int available() {
		// Counts only the bytes left in the current decoded chunk, which is 0 before the first
		// chunk.
		return (end ? 0 : limit - index);
	}

	@Override
	public void close() throws IOException {
		// Releases the inflater's native memory before closing the wrapped stream.
		if (inflater != null) {
			inflater.end();
		}
		super.close();
	}

	@Override
	public boolean markSupported() {
		return false;
	}
}
