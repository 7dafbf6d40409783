package eu.belbetra.libs.abclibs.client;

import eu.belbetra.libs.abclibs.common.CommHandler;
import eu.belbetra.libs.abclibs.components.common.ExceptionTransferOutputStream;
import eu.belbetra.libs.abclibs.components.req.RequestOutputStream;
import eu.belbetra.libs.abclibs.components.req.RequestParams;
import eu.belbetra.libs.abclibs.components.res.ResponseInputStream;
import eu.belbetra.libs.abclibs.components.util.EncUtils;
import eu.belbetra.libs.abclibs.exceptions.TransmissionException;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Represents a client accessing a ABCLibServer.
 */
public class ABCLibClient {
	private final String host;
	private final String uid;
	private final byte[] key;
	private final int port, timeoutMillis;
	private final String serviceName;

	/**
	 * Creates a client with default timeout of 30 seconds
	 * 
	 * @param host
	 *            server host
	 * @param port
	 *            server port
	 * @param serviceName
	 *            service provided by the ABCLibServer
	 * @param uid
	 *            user identification
	 * @param passkey
	 *            password
	 */
	public ABCLibClient(String host, int port, String serviceName, String uid, String passkey) {
		this(host, port, serviceName, uid, passkey, 30); // default timeout 30 sec
	}

	/**
	 * Creates a client
	 * 
	 * @param host
	 *            server host
	 * @param port
	 *            server port
	 * @param serviceName
	 *            service provided by the ABCLibServer
	 * @param uid
	 *            user identification
	 * @param passkey
	 *            password
	 * @param timeout
	 *            comunication timeout, in seconds (used for connecting and for all socket reads)
	 */
	public ABCLibClient(String host, int port, String serviceName, String uid, String passkey, int timeout) {
		this.host = host;
		this.port = port;
		this.uid = uid;
		this.key = (passkey == null ? null : EncUtils.genKey(passkey));
		this.serviceName = serviceName;
		this.timeoutMillis = timeout * 1000;
	}

	/**
	 * Creates a client with default timeout of 30 seconds and no authentication
	 * 
	 * @param host
	 *            server host
	 * @param port
	 *            server port
	 * @param serviceName
	 *            service provided by the ABCLibServer
	 */
	public ABCLibClient(String host, int port, String serviceName) {
		this(host, port, serviceName, null, null, 30); // default timeout 30 sec
	}

	/**
	 * Creates a client with no authentication
	 * 
	 * @param host
	 *            server host
	 * @param port
	 *            server port
	 * @param serviceName
	 *            service provided by the ABCLibServer
	 * @param timeout
	 *            comunication timeout, in seconds (used for connecting and for all socket reads)
	 */
	public ABCLibClient(String host, int port, String serviceName, int timeout) {
		this(host, port, serviceName, null, null, timeout);
	}

	/**
	 * Provides a CommanHandler to request server services and retrieve the response.
	 * 
	 * @param compress
	 *            whether the request data should be compressed
	 * @param allowCompressedResponse
	 *            whether the server may compress the response data
	 * @return the CommandHandler to be used for communication
	 * @throws TransmissionException
	 *             if something goes wrong with communication
	 */
	public CommHandler call(boolean compress, final boolean allowCompressedResponse) throws TransmissionException {
		try {
			Socket socket = new Socket();
			socket.setSoTimeout(timeoutMillis);
			socket.connect(new InetSocketAddress(host, port), timeoutMillis);
			final RequestParams params = new RequestParams(serviceName, uid, key, compress, allowCompressedResponse);
			final RequestOutputStream requestStream = new RequestOutputStream(socket.getOutputStream(), params);
			final ResponseInputStream responseStream = new ResponseInputStream(socket.getInputStream(), key);

			return new CommHandler() {

				@Override
				public void close() throws TransmissionException {
					try {
						requestStream.close();
						socket.close();
					} catch (IOException e) {
						throw new TransmissionException(e);
					}

				}

				@Override
				public void signalError(String message, Throwable cause) throws TransmissionException {
					try {
						socket.close();
					} catch (IOException e) {
						throw new TransmissionException(e);
					}
				}

				@Override
				public ExceptionTransferOutputStream getWritingStream() {
					return requestStream;
				}

				@Override
				public InputStream getReadingStream() {
					return responseStream;
				}
			};

		} catch (IOException e) {
			throw new TransmissionException(e);
		}
	}

}
