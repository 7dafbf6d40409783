/*
 * Serves files from a canonical document root. It maps the request path under the root, rejects
 * paths that normalize outside it, and for directories falls back to index.html, then index.htm.
 * The whole file is loaded into a Response with a MIME type taken from its extension. Each failure
 * returns early with NOT_FOUND, or INTERNAL_SRV_ERROR for read errors, and sets no content.
 */
package eu.belbetra.proj.webserver.instance;

import eu.belbetra.libs.commons.util.misc.FileUtils;
import eu.belbetra.proj.webserver.service.Handler;
import eu.belbetra.proj.webserver.service.MimeType;
import eu.belbetra.proj.webserver.service.Response;
import eu.belbetra.proj.webserver.service.ReturnCode;

import gnu.trove.map.TMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

public class FileHandler implements Handler {

	private final String documentRoot;
	
	public FileHandler(File documentRoot) throws IOException {
		// The canonical form resolves links and relative parts, so the prefix check in handle
		// compares against a real path.
		this.documentRoot = documentRoot.getCanonicalPath();
	}

	@Override
	public Response handle(String path, Map<String, List<String>> headers, TMap<String, List<String>> params) {
		File reqFile = new File(documentRoot + "/" + path);
		Response res = new Response();
		// refuse requests that lead outside the document root
		try {
			// Example: with root /srv/web, the path ../etc/x normalizes to /srv/etc/x, which does
			// not start with /srv/web and is refused. Path.startsWith compares whole name
			// elements, so /srv/webx does not match either.
			if (!reqFile.toPath().normalize().startsWith(Paths.get(documentRoot))) {
				res.setReturnCode(ReturnCode.NOT_FOUND);
				return res;
			}
		} catch (InvalidPathException e) {
			res.setReturnCode(ReturnCode.NOT_FOUND);
			return res;
		}
		if (!reqFile.exists() || !reqFile.canRead()) {
			res.setReturnCode(ReturnCode.NOT_FOUND);
			return res;
		}
		if (reqFile.isDirectory()) {
			// try to find index
			File f = new File(reqFile, "index.html");
			if (f.exists() && f.canRead() && f.isFile()) {
				reqFile = f;
			} else {
				f = new File(reqFile, "index.htm");
				if (f.exists() && f.canRead() && f.isFile()) {
					reqFile = f;
				} else {
					res.setReturnCode(ReturnCode.NOT_FOUND);
					return res;
				}
			}
		}
		final byte[] content;
		try {
			content = FileUtils.loadFileContents(reqFile);
		} catch (FileNotFoundException e) {
			res.setReturnCode(ReturnCode.NOT_FOUND);
			return res;
		} catch (IOException e) {
			res.setReturnCode(ReturnCode.INTERNAL_SRV_ERROR);
			return res;
		}
		// The type comes from the name of the file actually served, so a directory request gets
		// HTML through its index file.
		res.setContentType(MimeType.getMimeType(reqFile.getName()));
		res.setReturnCode(ReturnCode.OK);
		res.setContent(content);
		return res;
	}

}
