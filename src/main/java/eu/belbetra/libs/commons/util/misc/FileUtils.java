/*
 * Reads whole files or byte windows of them into arrays or decoded strings, and writes byte
 * arrays, strings or a throwable's stack trace to files, replacing or appending. Every read path
 * ends in loadFileContents(File, long, int), which clamps the requested window to the file length
 * before reading. Every write path ends in saveToFile, which opens its stream through the retrying
 * openFileOutputStream. Each call opens and closes its own stream, so no state is shared beyond
 * the UTF8 constant.
 */
package eu.belbetra.libs.commons.util.misc;

import eu.belbetra.libs.commons.util.attemptables.Attemptable;
import eu.belbetra.libs.commons.util.attemptables.AttemptableException;
import eu.belbetra.libs.commons.util.attemptables.AttemptableUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;

public class FileUtils {

	public static final Charset UTF8 = Charset.forName("UTF8");
	
	/**
	 * Wraps the FileOutputStream constructor in an Attemptable so
	 * AttemptableUtils.attemptExecution can try it again, with attempts and delay passed through.
	 * Each FileNotFoundException is wrapped in AttemptableException to fit the attempt()
	 * signature.
	 */
	public static FileOutputStream openFileOutputStream(final File file, final boolean append, int attempts, long delay) throws FileNotFoundException, InterruptedException {
		try {
			return AttemptableUtils.attemptExecution(new Attemptable<FileOutputStream>() {
				@Override
				public FileOutputStream attempt() throws AttemptableException {
					try {
						return new FileOutputStream(file, append);
					}
					catch (FileNotFoundException e) {
						throw new AttemptableException(e);
					}
				}
			}, attempts, delay, -1L);
		}
		catch (AttemptableException e) {
			// Unwraps the FileNotFoundException that attempt() wrapped, so callers see the same
			// type a direct constructor call would throw.
			throw (FileNotFoundException)e.getCause();
		}
	}
	
	/**
	 * Reads at most maxLength bytes starting at skip, and a negative maxLength means the rest of
	 * the file. The window is clamped to the length measured on entry, so the array may be shorter
	 * than maxLength and is empty when skip reaches the end.
	 */
	public static byte[] loadFileContents(File file, long skip, int maxLength) throws FileNotFoundException, IOException {
		// Compute actual skip and length
		long fileLength = file.length();
		// A negative skip counts back from the end: for a 100-byte file, skip -10 becomes 90, and
		// skip -150 becomes 0.
		if(skip < 0) skip = Math.max(0, fileLength + skip);
		if(skip > fileLength) skip = fileLength;
		if(maxLength < 0) {
			if(fileLength-skip > Integer.MAX_VALUE) throw new IOException("File "+file.getAbsolutePath()+" too long.");
			maxLength = (int)(fileLength - skip);
		}
		// The sum is a long, so a large maxLength cannot overflow here. Example: a 100-byte file
		// with skip 90 and maxLength 50 gives maxLength 10.
		if(skip + maxLength > fileLength) {
			maxLength = (int)(fileLength - skip);
		}
		// Load data
		FileInputStream fileStream = new FileInputStream(file);
		try {
			fileStream.skipNBytes(skip);
			byte[] rv = new byte[maxLength];
			fileStream.readNBytes(rv, 0, maxLength);
			return rv;
		}
		finally {
			// Close failures are printed instead of thrown, so they neither replace the returned
			// array nor mask an exception already leaving the try block.
			try { fileStream.close(); } catch(Exception e) { e.printStackTrace(); }
		}
	}
	
	public static byte[] loadFileContents(File file) throws FileNotFoundException, IOException {
		return loadFileContents(file, 0, -1);
	}
	
	public static byte[] loadFileContents(String path, long skip, int maxLength) throws FileNotFoundException, IOException {
		return loadFileContents(new File(path), skip, maxLength);
	}
	
	public static byte[] loadFileContents(String path) throws FileNotFoundException, IOException {
		return loadFileContents(new File(path), 0, -1);
	}
	
	public static String loadFileContentsAsString(File file, Charset charset) throws FileNotFoundException, IOException {
		return new String(loadFileContents(file), charset);
	}
	
	public static String loadFileContentsAsString(String path, Charset charset) throws FileNotFoundException, IOException {
		return new String(loadFileContents(path), charset);
	}
	
	public static String loadFileContentsAsString(File file, Charset charset, long skip, int maxLength) throws FileNotFoundException, IOException {
		return new String(loadFileContents(file, skip, maxLength), charset);
	}
	
	public static String loadFileContentsAsString(String path, Charset charset, long skip, int maxLength) throws FileNotFoundException, IOException {
		return new String(loadFileContents(path, skip, maxLength), charset);
	}

	public static String loadFileContentsAsUTF8String(File file) throws FileNotFoundException, IOException {
		return loadFileContentsAsString(file, UTF8);
	}
	
	public static String loadFileContentsAsUTF8String(String path) throws FileNotFoundException, IOException {
		return loadFileContentsAsString(path, UTF8);
	}
	
	/**
	 * Unlike loadFileContentsAsString, this trims the byte window so that a cut inside a
	 * multi-byte UTF-8 sequence does not decode into replacement characters at either edge.
	 */
	public static String loadFileContentsAsUTF8String(File file, long skip, int maxLength) throws FileNotFoundException, IOException {
		byte[] fileContents = loadFileContents(file, skip, maxLength);
		// startPos moves past leading continuation bytes (10xxxxxx), whose lead byte lies before
		// the window.
		int startPos = 0;
		int endPos;
		// Find start position for UTF8 string
		while((startPos < fileContents.length) && ((fileContents[startPos] & 0xFF) >> 6 == 2)) {
			startPos++;
		}
		// Find end position for UTF8 string (number of trailing bytes to drop)
		for(endPos=0;endPos<fileContents.length-startPos;endPos++) {
			// endPos counts back from the end. A continuation byte matches no branch, so the scan
			// goes on until it reaches an ASCII byte, which drops nothing, or a lead byte.
			int fc = fileContents[fileContents.length - 1 - endPos] & 0xFF;
			if(fc >> 7 == 0) break;
			// The branches test for lead bytes of 6 down to 2 bytes, longest first. If exactly n-1
			// continuation bytes follow the lead, the sequence is whole and nothing is dropped;
			// otherwise the lead and its followers are dropped. Example: a trailing E2 82 reaches
			// the 3-byte lead E2 at endPos 1, which is not 2, so endPos becomes 2 and both bytes
			// are dropped.
			if(fc >> 2 == 63) {
				if(endPos == 5) endPos = 0; else endPos++;
				break;
			}
			else if(fc >> 3 == 31) {
				if(endPos == 4) endPos = 0; else endPos++;
				break;
			}
			else if(fc >> 4 == 15) {
				if(endPos == 3) endPos = 0; else endPos++;
				break;
			}
			else if(fc >> 5 == 7) {
				if(endPos == 2) endPos = 0; else endPos++;
				break;
			}
			else if(fc >> 6 == 3) {
				if(endPos == 1) endPos = 0; else endPos++;
				break;
			}
		}
		// If only continuation bytes remain after startPos, endPos equals their count and the
		// result is empty.
		return new String(fileContents, startPos, fileContents.length - endPos - startPos, UTF8);
	}
	
	public static String loadFileContentsAsUTF8String(String path, long skip, int maxLength) throws FileNotFoundException, IOException {
		return loadFileContentsAsString(path, UTF8, skip, maxLength);
	}
	
	public static void saveToFile(byte[] data, File file, boolean append) throws FileNotFoundException, IOException {
		FileOutputStream outputStream = null;
		try {
			outputStream = FileUtils.openFileOutputStream(file, append, 16, 250);
		}
		catch (InterruptedException e) {
			// Interruption is turned into an IOException so all save methods keep the same
			// I/O-only throws clause.
			throw new IOException("Interrupted while attempting to open file.", e);
		}
		try {
			outputStream.write(data);
		}
		finally {
			try { outputStream.close(); } catch(Exception e) { e.printStackTrace(); }
		}
	}
	
	public static void saveStringToFile(String data, File file, Charset charset, boolean append) throws FileNotFoundException, IOException {
		saveToFile(data.getBytes(charset), file, append);
	}
	
	public static void saveUTF8ToFile(String data, File file, boolean append) throws FileNotFoundException, IOException {
		saveStringToFile(data, file, UTF8, append);
	}
	
	public static void saveThrowableToFile(Throwable t, File file, boolean append) throws FileNotFoundException, IOException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		PrintWriter writer = new PrintWriter(stream);
		t.printStackTrace(writer);
		// Closing the writer flushes its buffered text into the byte stream before toByteArray.
		// The PrintWriter encodes with the platform default charset, not UTF8.
		writer.close();
		stream.close();
		saveToFile(stream.toByteArray(), file, append);
	}
	
}
