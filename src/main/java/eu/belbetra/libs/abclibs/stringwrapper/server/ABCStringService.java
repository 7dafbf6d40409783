package eu.belbetra.libs.abclibs.stringwrapper.server;

import eu.belbetra.libs.abclibs.common.CommHandler;
import eu.belbetra.libs.abclibs.exceptions.ABCLibException;
import eu.belbetra.libs.abclibs.exceptions.TransmissionException;
import eu.belbetra.libs.abclibs.server.ABCLibService;
import eu.belbetra.libs.commons.util.misc.IOUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An <b>ABC String Service</b>.
 */
public abstract class ABCStringService implements ABCLibService {

	/**
	 * The operation to be implemented by the developers.
	 * 
	 * @param args
	 *            an array of strings received by the service.
	 * 
	 * @return a string that the client will receive as a result
	 */
	public abstract String answer(String... args) throws Exception;

	public final void implementation(CommHandler handler) throws ABCLibException {
		try {
			long count = IOUtils.readNumber(handler.getReadingStream());
			if (count < 0 || count > Integer.MAX_VALUE) {
				throw new IOException("Invalid argument count: " + count);
			}
			int argnum = (int) count;
			List<String> argList = new ArrayList<>();
			for (int i = 0; i < argnum; i++) {
				argList.add(IOUtils.readString(handler.getReadingStream()));
			}
			String[] args = argList.toArray(new String[argList.size()]);

			String ans = null;
			try {
				ans = answer(args);
			} catch (Exception e) {
				handler.getWritingStream().writeException(e);
				handler.getWritingStream().flush();
				return;
			}
			IOUtils.writeString(ans, handler.getWritingStream());
			handler.getWritingStream().flush();
		} catch (IOException e) {
			throw new ABCLibException(e);
		} finally {
			try {
				handler.close();
			} catch (TransmissionException e) {
			}
		}
	}
}
