/*
 * Builds a string-based call on top of ABCLibClient. Each call opens a CommHandler, writes the
 * parameter count followed by each string, and then reads the reply. call reads one string, and it
 * always closes the handler. callForStreaming skips a leading number and returns a Reader over the
 * rest of the reply, and on success it leaves the handler open. Every IOException that is not
 * already an ABCLibException is wrapped into one that keeps the original message.
 */
package eu.belbetra.libs.abclibs.stringwrapper.client;

import eu.belbetra.libs.abclibs.client.ABCLibClient;
import eu.belbetra.libs.abclibs.common.CommHandler;
import eu.belbetra.libs.abclibs.exceptions.ABCLibException;
import eu.belbetra.libs.commons.util.misc.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

public class ABCStringClient {

	private final ABCLibClient client;

	public ABCStringClient(String host, int port, String serviceName) {
		this.client = new ABCLibClient(host, port, serviceName);
	}

	public ABCStringClient(String host, int port, String serviceName, String username, String password) {
		this.client = new ABCLibClient(host, port, serviceName, username, password);
	}

	public ABCStringClient(String host, int port, String serviceName, int defaultTimeout) {
		this.client = new ABCLibClient(host, port, serviceName, defaultTimeout);
	}

	public ABCStringClient(String host, int port, String serviceName, int defaultTimeout, String username, String password) {
		// ABCLibClient takes the credentials before the timeout, which is the reverse of this
		// constructor's parameter order.
		this.client = new ABCLibClient(host, port, serviceName, username, password, defaultTimeout);
	}

	public String call(String... params) throws ABCLibException {
		return call(false, false, params);
	}

	public String call(boolean compress, String... params) throws ABCLibException {
		// The one flag sets both request compression and permission for a compressed response.
		return call(compress, compress, params);
	}

	public String call(boolean compress, boolean allowCompressedResponse, String... params) throws ABCLibException {
		CommHandler comm = null;
		try {
			comm = client.call(compress, allowCompressedResponse);

			OutputStream os = comm.getWritingStream();

			IOUtils.writeNumber(params.length, os);
			for (String s : params) {
				IOUtils.writeString(s, os);
			}
			
			// The writing stream is flushed rather than closed here, and the reply is read while
			// it is still open.
			os.flush();

			return IOUtils.readString(comm.getReadingStream());
		} catch (IOException e) {
			if (e instanceof ABCLibException) { 
				throw (ABCLibException) e;
			} else {
				throw new ABCLibException(e.getMessage(), e);
			}
		} finally {
			if (comm != null) {
				try {
					// Failures while closing are ignored, so the result or the original exception
					// is what reaches the caller.
					comm.close();
				} catch (Exception e1) {
				}
			}
		}
	}

	public Reader callForStreaming(String... params) throws ABCLibException {
		return callForStreaming(false, false, params);
	}

	public Reader callForStreaming(boolean compress, String... params) throws ABCLibException {
		return callForStreaming(compress, compress, params);
	}

	/**
	 * This overload is synchronized on the client instance, while call is not.
	 */
	public synchronized Reader callForStreaming(boolean compress, boolean allowCompressedResponse, String... params) throws ABCLibException {
		CommHandler comm = null;
		try {
			comm = client.call(compress, allowCompressedResponse);

			OutputStream os = comm.getWritingStream();

			IOUtils.writeNumber(params.length, os);
			for (String s : params) {
				IOUtils.writeString(s, os);
			}

			// Here the writing stream is closed before the reply is read.
			os.close();

			final InputStream is = comm.getReadingStream();

			// The number is read and dropped, so the returned reader starts at the content that
			// follows it.
			IOUtils.readNumber(is);

			return new InputStreamReader(is, IOUtils.DEFAULT_CHARSET);
		} catch (IOException e) {
			if (comm != null) {
				try {
					comm.close();
				} catch (Exception e1) {
				}
			}
			if (e instanceof ABCLibException) { 
				throw (ABCLibException) e;
			} else {
				throw new ABCLibException(e.getMessage(), e);
			}
		}
	}
}
