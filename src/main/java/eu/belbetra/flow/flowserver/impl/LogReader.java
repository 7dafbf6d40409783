/*
 * Lists, reads and deletes files in one log directory, addressing each file only by a plain name
 * that must resolve to a direct child of that directory, and reports sizes as short text with a
 * unit from DIMS.
 */
package eu.belbetra.flow.flowserver.impl;

import eu.belbetra.libs.commons.util.misc.FileUtils;

import gnu.trove.map.TMap;
import gnu.trove.map.hash.THashMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;

public class LogReader {

	private static final String[] DIMS = { " b", " kb", " Mb", " Gb" };

	private File logDir;

	public LogReader(File logDir) {
		this.logDir = logDir;
	}

	public TMap<String, String> getLogFiles() {
		File[] files = logDir.listFiles();
		TMap<String, String> ret = new THashMap<String, String>();
		for (int i = 0; i < files.length; i++) {
			ret.put(files[i].getName(), getDim(files[i].length()));
		}
		return ret;
	}

	/**
	 * Scales by 100 to keep two decimals while dividing by 1024; i counts the divisions and
	 * indexes DIMS. Example: 1536 becomes 153600, one division gives 150 with i=1, and 150 is not
	 * a multiple of 100, so the result is "1.5 kb"; 2048 gives "2 kb" and 500 gives "500 b".
	 */
	private static String getDim(long length) { //length is in bytes
		int i = 0;
		length *= 100l;
		for (; length / (1024l * 100l) > 0; length /= 1024l) {
			i++;
		}
		if (length % 100l == 0)
			return length / 100l + DIMS[i]; 
		return length / 100f + DIMS[i];
	}

	/**
	 * Normalizes both paths and accepts the name only when its parent is exactly the directory:
	 * "a.log" passes, while "../x" or "sub/a.log" yield null.
	 */
	private File resolve(String fileName) {
		Path base = logDir.getAbsoluteFile().toPath().normalize();
		Path path = base.resolve(fileName).normalize();
		return base.equals(path.getParent()) ? path.toFile() : null;
	}

	/**
	 * The byte count goes to the loader as a negative offset, with -1 as the length.
	 */
	public String getLog(String fileName, int dimension) throws FileNotFoundException, IOException {
		File file = resolve(fileName);
		if (file == null)
			throw new FileNotFoundException(fileName);
		return FileUtils.loadFileContentsAsUTF8String(file, 0 - dimension, -1);
	}

	public String getLog(String fileName, long offset, int dimension) throws FileNotFoundException, IOException {
		File file = resolve(fileName);
		if (file == null)
			throw new FileNotFoundException(fileName);
		return FileUtils.loadFileContentsAsUTF8String(file, offset, dimension);
	}

	/**
	 * Names that do not resolve to a direct child are ignored.
	 */
	public void delLogFile(String file) {
		File f = resolve(file);
		if (f == null)
			return;
		f.delete();
	}
}
