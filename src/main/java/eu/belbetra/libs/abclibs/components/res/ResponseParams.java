/*
 * Represents the server's reply header: a single status byte, together with the key and the
 * compression choice for the response body. The public constructor is used by the side that sends
 * the reply and always writes OK. load is used by the side that reads the reply: it maps each
 * error code to its exception, and gives a usable instance only for OK.
 */
package eu.belbetra.libs.abclibs.components.res;

import eu.belbetra.libs.abclibs.components.common.Srv2CliResponseType;
import eu.belbetra.libs.abclibs.components.common.TrxParams;
import eu.belbetra.libs.abclibs.exceptions.AuthFailedException;
import eu.belbetra.libs.abclibs.exceptions.ProtocolException;
import eu.belbetra.libs.abclibs.exceptions.UnknownServiceException;
import eu.belbetra.libs.abclibs.exceptions.WrongVersionException;
import eu.belbetra.libs.commons.util.misc.IOUtils;

import java.io.IOException;
import java.io.InputStream;

public class ResponseParams {
	private final byte[] header;
	private final byte[] key;

	private final boolean compressed;

	public ResponseParams(TrxParams params, boolean compress) {
		// Compression is used only when the client allowed it and the caller asks for it, so for
		// example allowed=true and compress=false gives false.
		this(params.getKey(), params.isAllowCompressedResponse() & compress);
	}

	private ResponseParams(byte[] key, boolean compress) {
		this.compressed = compress;

		this.key = key;
		this.header = new byte[] { Srv2CliResponseType.OK.getCode() };
	}

	public static ResponseParams load(InputStream is, byte[] key) throws IOException {
		// An unrecognised byte decodes to null and is rejected just below.
		Srv2CliResponseType type = Srv2CliResponseType.decode(IOUtils.readStreamByte(is));
		if (type == null) {
			throw new ProtocolException("Unknown response from server");
		}
		
        switch (type) {
        case OK:
                // The status byte carries no compression flag, so a decoded OK always reports
                // compressed as true.
                return new ResponseParams(key, true);
        case ERR_AUTH_FAILED:
                throw new AuthFailedException();
        case ERR_INVALID_VERSION:
                throw new WrongVersionException();
        case ERR_UNKNOWN_SERVICE:
                throw new UnknownServiceException();
        default:
                throw new ProtocolException("Unknown response from server");
        }
	}

	public boolean isCompressed() {
		return compressed;
	}

	public byte[] getRawHeader() {
		return header;
	}

	public byte[] getKey() {
		return key;
	}
}
