package eu.belbetra.libs.abclibs.common;

import eu.belbetra.libs.abclibs.components.common.ExceptionTransferOutputStream;
import eu.belbetra.libs.abclibs.exceptions.TransmissionException;

import java.io.InputStream;

/**
 * Represents the two streams to communicate with a service performed by either
 * ABCLibServer or ABCLibClient
 */
public interface CommHandler {
	/**
	 * Provides the OutputStream to be used to perform a service request
	 * 
	 * @return the output stream
	 */
	public ExceptionTransferOutputStream getWritingStream();

	/**
	 * Provides the InputStream to read a service response
	 * 
	 * @return the input stream
	 */
	public InputStream getReadingStream();

	/**
	 * Close the CommHandler streams and the ABCLibServer connection behind them
	 * (only if no error condition has been raised with signalError)
	 * 
	 * @throws TransmissionException
	 *             if something goes wrong with communication
	 */
	public void close() throws TransmissionException;

	/**
	 * Signal an error condition. Since an error is raised, the ABCLibServer
	 * connection will be closed and a new one will be recreated
	 * 
	 * @param message
	 * @param cause
	 * @throws TransmissionException
	 *             if something goes wrong with communication
	 */
	public void signalError(String message, Throwable cause) throws TransmissionException;

}
