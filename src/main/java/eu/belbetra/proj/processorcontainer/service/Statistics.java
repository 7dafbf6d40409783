/*
 * Read-only counters, timestamps and busy flags for one processor's message handling, queries and
 * sent output, as returned by ProcessorContainer.getStatistics.
 */
package eu.belbetra.proj.processorcontainer.service;

public interface Statistics {

	long getLastReset();

	long getLastStart();

	long getLastStop();

	int getMessages();

	int getMessageQueue();

	long getLastMsgProcessedAt();

	long getTotMsgElabTime();

	long getLastMessageDuration();

	boolean isBusy();

	int getQueries();

	long getLastQryProcessedAt();

	long getTotQryElabTime();

	long getLastQueryDuration();

	boolean isBusyQuerying();

	long getLastMessageSentAt();

	long getLastErrorSentAt();

	long getMessagesSent();

	long getErrorsSent();

}
