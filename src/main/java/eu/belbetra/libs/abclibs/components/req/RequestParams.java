/*
 * Holds a call's header fields and their byte encoding, on both the sending side and the receiving
 * side. The constructors encode the fields into the header bytes, and load reads those same fields
 * back from a stream in the same order. When reading, load also checks with the key broker before
 * it builds an instance: an anonymous call must name a registered service that does not require
 * authentication, and a named call gets its key from the broker.
 */
package eu.belbetra.libs.abclibs.components.req;

import eu.belbetra.libs.abclibs.components.common.KeyBroker;
import eu.belbetra.libs.abclibs.components.common.TrxParams;
import eu.belbetra.libs.abclibs.exceptions.AuthFailedException;
import eu.belbetra.libs.abclibs.exceptions.UnknownServiceException;
import eu.belbetra.libs.abclibs.exceptions.WrongVersionException;
import eu.belbetra.libs.commons.util.misc.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RequestParams implements TrxParams {
	
	private static final byte VERSION = 1;
	
	private final String uid;
	private final String service;
	private final byte version;

	private final boolean compressRequest;
	private final boolean allowCompressedResponse;

	private final byte[] header;

	private final byte[] key;

	/**
	 * Anonymous form: the user id and the key are both null.
	 */
	public RequestParams(String service, boolean compressRequest, boolean allowCompressedResponse) {
		this(service, null, null, compressRequest, allowCompressedResponse);
	}

	public RequestParams(String service, String uid, byte[] key, boolean compressRequest, boolean allowCompressedResponse) {
		this.uid = uid;
		this.service = service;

		this.compressRequest = compressRequest;
		this.allowCompressedResponse = allowCompressedResponse;
		
		this.version = VERSION;
		
		this.key = key;

		// The layout is one version byte, then one byte each for the two flags (1 or 0), then the
		// service string and the user id string, which is the order load reads them in.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(version);
            baos.write(compressRequest ? 1 : 0);
            baos.write(allowCompressedResponse ? 1 : 0);
			IOUtils.writeString(service, baos);
			IOUtils.writeString(uid, baos);
			this.header = baos.toByteArray();
		} catch (IOException e) {
			// A write to the in-memory buffer is only reported as failed through the declared
			// IOException of IOUtils.writeString, so it is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	public static RequestParams load(InputStream is, KeyBroker kb) throws IOException {
		// At end of stream read returns -1, which differs from VERSION and so ends up as
		// WrongVersionException.
		int version = is.read();
		if (version != VERSION) {
			throw new WrongVersionException("Version " + version + " is not valid");
		}
        // Any nonzero byte counts as true, including the -1 returned at end of stream.
        boolean compressRequest = is.read() != 0;
        boolean allowCompressedResponse = is.read() != 0;
		String service = IOUtils.readString(is);
		String uid = IOUtils.readString(is);

		// A null user id marks an anonymous call.
		if (uid == null) { // anonymous call, no key
			if (!kb.isServiceRegistered(service)) {
				throw new UnknownServiceException("Service not available");
			}
			if (kb.isServiceAuthenticated(service)) {
				throw new AuthFailedException("Service requires authentication");
			}
			return new RequestParams(service, compressRequest, allowCompressedResponse);
		}

		byte[] key = kb.getKey(service, uid);
		return new RequestParams(service, uid, key, compressRequest, allowCompressedResponse);
	}

	public String getUid() {
		return uid;
	}

	public String getService() {
		return service;
	}

	public boolean isCompressRequest() {
		return compressRequest;
	}

	public boolean isAllowCompressedResponse() {
		return allowCompressedResponse;
	}

	public byte getVersion() {
		return version;
	}

	public byte[] getRawHeader() {
		return header;
	}

	public byte[] getKey() {
		return key;
	}
}
