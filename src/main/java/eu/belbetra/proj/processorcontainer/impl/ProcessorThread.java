/*
 * Runs one processor's receive loop on its own thread, started by its constructor. Each cycle
 * waits on the frame's message gate, pulls one message from the transport queue named after the
 * processor, and hands it to the processor while StatsCollector times it. Processor exceptions are
 * reported through the frame's context instead of ending the thread. The return value of each
 * cycle is a wait that depends on the outcome.
 */
package eu.belbetra.proj.processorcontainer.impl;

import eu.belbetra.libs.commons.basics.Message;
import eu.belbetra.libs.commons.util.threads.TerminableThread;
import eu.belbetra.libs.commons.util.threads.ThreadGate;
import eu.belbetra.proj.foundation.service.APQLog;
import eu.belbetra.proj.processorcontainer.service.Processor;
import eu.belbetra.proj.transport.service.QueueConfigException;

/**
 * This is the thread dedicated to a ProcessorFrame instance. It is very simple and it loops
 * on the incoming Message queue (using the methods in the Transport).
 */
public class ProcessorThread extends TerminableThread
{
	private final Processor processor;
	private final ProcessorFrame processorFrame;
	private final StatsCollector statsCollector;
	private final ThreadGate messageGate;
	
	private static final int WAIT_RECEIVE = 250;
	private static final int WAIT_TIME_OK = 0;
	private static final int WAIT_TIME_GENERICEXCEPTION = WAIT_TIME_OK;
	/**
	 * Returned after a QueueConfigException; every other outcome returns 0.
	 */
	private static final int WAIT_TIME_QUEUEEXCEPTION = 1500;
	
	public ProcessorThread(Processor processor, ProcessorFrame processorFrame)
	{
		super("Processor "+processorFrame.getProcessorName());
		this.processor = processor;
		this.processorFrame = processorFrame;
		this.statsCollector = processorFrame.getStatsCollector();
		this.messageGate = processorFrame.getMessageGate();
		APQLog.debug("Starting thread for processor %s", processorFrame.getProcessorName());
		// The thread runs as soon as it is constructed, so the frame's queue and stats collector
		// must already exist.
		start();
	}
	
	
	@Override
	protected long doCycle() throws InterruptedException
	{
		long waitTime;
		// Blocks while the shared gate is closed; ProcessorFrame.shutdown opens it.
		messageGate.await();
		Message message = null;
		try {
			message = processorFrame.getContainer().getTransport().receive(processorFrame.getProcessorName());
			// A null receive, or a message received after interruption or termination, is not
			// passed to the processor.
			if (message == null || isInterrupted() || isTerminated()) {
				waitTime = WAIT_TIME_OK;
			} else {
				statsCollector.beforeMessage();
				try 
				{
					processor.onMessage(message);
					waitTime = WAIT_TIME_OK;
				}
				catch (final RuntimeException e) {
					waitTime = WAIT_TIME_GENERICEXCEPTION;
					// processor should not throw RuntimeExceptions
					processorFrame.getContext().sendError("Unmanaged RuntimeException thrown.", e, message);
				}
				catch (final InterruptedException e) {
					// Rethrown so an interrupt ends the cycle instead of being reported as a
					// processor error.
					throw e;
				}
				catch (final Exception e) 
				{
					waitTime = WAIT_TIME_GENERICEXCEPTION;
					// processor should not throw Exceptions
					processorFrame.getContext().sendError("Unmanaged Exception thrown.", e, message);
				}
				finally {
					// Runs for failed messages too, so the busy flag is always cleared and the
					// count is still incremented.
					statsCollector.afterMessage();
				}
			}
		} catch (final QueueConfigException e) {
			waitTime = WAIT_TIME_QUEUEEXCEPTION;
			APQLog.error("QueueConfigException thread.doCycle.receive processor <%s>", e, processorFrame.getProcessorName());
		}
		return waitTime;
	}

}
