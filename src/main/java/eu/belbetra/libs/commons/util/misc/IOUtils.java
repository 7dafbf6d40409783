/*
 * Binary stream helpers: exact-length reads, a variable-length signed number encoding, and
 * length-prefixed byte arrays and UTF-8 strings built on that encoding. writeString goes through
 * stringToBytes and writeByteArray, which writes the length with writeNumber and then the bytes.
 * readString reverses this through readNumber and readBytes. A null array or string travels as
 * length -1 and comes back as null.
 */
package eu.belbetra.libs.commons.util.misc;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class IOUtils {

	public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");
	
	private IOUtils() {
		// Prevent instantiation
	}
	
	public static byte readStreamByte(InputStream inputStream) throws IOException {
		int v = inputStream.read();
		if(v == -1) throw new EOFException("End of stream");
		return (byte)v; 
	}
	
	public static int readStream(InputStream inputStream, byte[] buffer) throws IOException {
		return readStream(inputStream, buffer, 0, buffer.length);
	}
	
	/**
	 * Loops because one read may return fewer bytes than asked for. It fills exactly maxLength
	 * bytes from index from or throws EOFException, so any non-negative maxLength is returned
	 * unchanged.
	 */
	public static int readStream(InputStream inputStream, byte[] buffer, int from, int maxLength) throws IOException {
		int offset = 0;
		while(offset < maxLength) {
			int r = inputStream.read(buffer, from + offset, maxLength - offset);
			if(r == -1) throw new EOFException("End of stream");
			else offset += r;
		}
		return offset;
	}
	
	public static byte[] stringToBytes(String text) {
		if(text == null) return null;
		return text.getBytes(DEFAULT_CHARSET);
	}
	
	public static String bytesToString(byte[] data) {
		if(data == null) return null;
		return new String(data, DEFAULT_CHARSET);
	}
	
	/**
	 * Values from -110 to 128 are shifted by 111 into 0..239 and fit in one byte, whose highest
	 * set bit marks the range: 1xxxxxxx for 0..127, 01xxxxxx for 128..191, 001xxxxx for 192..223
	 * and 0001xxxx for 224..239. Example: 5 becomes 116 and is written as 0xF4.
	 */
	public static void writeNumber(long value, OutputStream outputStream) throws IOException {
		// Compress number (the lowest value, the shortest it should be)
		if((value > -111) && (value <= 128)) {
			value += 111;
			if(value < 128) outputStream.write((byte)value | 0x80);
			else if(value < 192) outputStream.write((byte)(value-128) | 0x40);
			else if(value < 224) outputStream.write((byte)(value-192) | 0x20);
			else outputStream.write((byte)(value-224) | 0x10);
		}
		else {
			// Check length
			long v = value;
			// Any other value is written as a count byte of 1 to 8, then that many bytes, low byte
			// first. The unsigned shift makes every negative value take 8 bytes. Example: 150 is
			// written as 0x01 0x96. The count byte is below 0x10, so it cannot be mistaken for a
			// single-byte form.
			int l = 0;
			while(v != 0) {
				l++;
				v >>>= 8;
			}
			outputStream.write(l);
			// Output low digit first
			while(l-- > 0) {
				outputStream.write((int)(value & 0xFF));
				value >>>= 8;
			}
		}
	}
	
	public static long readNumber(InputStream inputStream) throws IOException {
		long value = 0;
		int readByte = inputStream.read();
		if(readByte < 0) throw new EOFException("End of stream"); 
		// Each form undoes the 111 shift. For example, 0xF4 gives 0x74 - 111 = 5, and 01xxxxxx
		// gives x + 128 - 111, hence the +17.
		if((readByte & 0x80) != 0) return (readByte & 0x7F) - 111;
		if((readByte & 0x40) != 0) return (readByte & 0x3F) + 17; 
		if((readByte & 0x20) != 0) return (readByte & 0x1F) + 81; 
		if((readByte & 0x10) != 0) return (readByte & 0x0F) + 113; 
		int length = readByte & 0x0F;
		for(int pos=0;pos<length;pos++) {
			readByte = inputStream.read();
			if(readByte < 0) throw new EOFException("End of stream");
			value |= (readByte & 0xFFL)<<(8*pos);
		}
		return value;
	}
	
	public static void writeByteArray(byte[] data, OutputStream outputStream) throws IOException {
		if(data == null) writeNumber(-1, outputStream);
		else {
			writeNumber(data.length, outputStream);
			outputStream.write(data);
		}
	}
	
	public static byte[] readByteArray(InputStream inputStream) throws IOException {
		long declaredLength = readNumber(inputStream);
		// readNumber may return any long, so lengths above Integer.MAX_VALUE are rejected before
		// the cast. Any negative length, such as -1 from a null array, yields null.
		if(declaredLength > Integer.MAX_VALUE) throw new IOException("Invalid byte array length: " + declaredLength);
		int length = (int)declaredLength;
		if(length < 0) return null;
		return readBytes(inputStream, length);
	}
	
	private static byte[] readBytes(InputStream inputStream, int length) throws IOException {
		final int chunkSize = 8192;
		if(length <= chunkSize) {
			byte[] rv = new byte[length];
			readStream(inputStream, rv);
			return rv;
		}
		// Grow with the data actually received rather than the declared length
		ByteArrayOutputStream output = new ByteArrayOutputStream(chunkSize);
		byte[] buffer = new byte[chunkSize];
		int remaining = length;
		while(remaining > 0) {
			int r = inputStream.read(buffer, 0, Math.min(buffer.length, remaining));
			if(r == -1) throw new EOFException("End of stream");
			output.write(buffer, 0, r);
			remaining -= r;
		}
		return output.toByteArray();
	}
	
	public static void writeString(String text, OutputStream outputStream) throws IOException {
		writeByteArray(stringToBytes(text), outputStream);
	}
	
	public static String readString(InputStream inputStream) throws IOException {
		return bytesToString(readByteArray(inputStream));
	}
	
}
