/*
 * Collects per-processor statistics. It counts incoming messages and queries with their durations,
 * counts outgoing messages and errors, and keeps start, stop and reset times. Each of the four
 * counter groups is guarded by its own mutex, so recording in one group never waits on another.
 * beforeMessage/afterMessage and beforeQuery/afterQuery are meant to be called in pairs around the
 * work they time. getStats copies the current values into an immutable Statistics snapshot.
 */
package eu.belbetra.proj.processorcontainer.impl;

import eu.belbetra.proj.processorcontainer.service.Statistics;
import eu.belbetra.proj.transport.service.Transport;

public class StatsCollector {

	/**
	 * One lock per counter group; a snapshot reads each group under its own lock, so values within
	 * a group are consistent with each other.
	 */
	private final Object MUTEX_IN_MESSAGES = new Object();
	private final Object MUTEX_OUT_MESSAGES = new Object();
	private final Object MUTEX_ERRORS = new Object();
	private final Object MUTEX_QUERIES = new Object();
	
	/**
	 * Volatile because these are written and read without any lock.
	 */
	private volatile long lastReset;
	private volatile long lastStart;
	private volatile long lastStop;
	
	private int messages;
	private int queries;
	private long lastMsgProcessedAt;
	private long lastQryProcessedAt;
	private long totMsgElabTimeNanos;
	private long lastMessageDurationNanos;
	private long totQryElabTimeNanos;
	private long lastQryDurationNanos;
	
	private boolean isBusy;
	private boolean isBusyQuerying;
	
	private long lastMessageSentAt;
	private long lastErrorSentAt;
	private long messagesSent;
	private long errorsSent;
	
	/**
	 * msgStartNanos and msgEndNanos are written only by the message thread, between beforeMessage
	 * and afterMessage.
	 */
	private long msgStartNanos, msgEndNanos, qryStartNanos, qryEndNanos;
	
	private final String procName;
	private final Transport trx;
	
	public StatsCollector(Transport trx, String procName) {
		this.trx = trx;
		this.procName = procName;
		reset();
	}
	
	public void onStart() {
		lastStart = System.currentTimeMillis();
	}
	
	public void onStop() {
		lastStop = System.currentTimeMillis();
	}
	
	/**
	 * Also called by the constructor. It sets lastReset to now, zeroes the start and stop times,
	 * and clears each group under its own lock.
	 */
	public void reset() {
		lastReset = System.currentTimeMillis();
		lastStop = 0l;
		lastStart = 0l;
		
		synchronized (MUTEX_IN_MESSAGES) {
			messages = 0;
			isBusy = false;
			lastMessageDurationNanos = 0l;
			totMsgElabTimeNanos = 0l;
			lastMsgProcessedAt = 0l;
		}
		synchronized (MUTEX_QUERIES) {
			queries = 0;
			isBusyQuerying = false;
			lastQryDurationNanos = 0l;
			totQryElabTimeNanos = 0l;
			lastQryProcessedAt = 0l;
		}
		synchronized (MUTEX_OUT_MESSAGES) {
			messagesSent = 0;
			lastMessageSentAt = 0l;
		}
		synchronized (MUTEX_ERRORS) {
			errorsSent = 0;
			lastErrorSentAt = 0l;
		}
		
	}
	
	/**
	 * The start time is taken after the busy flag is set, outside the lock.
	 */
	public void beforeMessage() {
		synchronized (MUTEX_IN_MESSAGES) {
			isBusy = true;
		}
		msgStartNanos = System.nanoTime();
	}
	
	/**
	 * Must follow beforeMessage on the same thread. The duration is stored in nanoseconds, while
	 * lastMsgProcessedAt is wall-clock milliseconds.
	 */
	public void afterMessage() {
		// Example: msgStartNanos=1_000 and msgEndNanos=4_500 give lastMessageDurationNanos 3_500,
		// which is added to the running total.
		msgEndNanos = System.nanoTime();
		synchronized (MUTEX_IN_MESSAGES) {
			isBusy = false;
			lastMsgProcessedAt = System.currentTimeMillis();
			lastMessageDurationNanos = msgEndNanos - msgStartNanos;
			totMsgElabTimeNanos += lastMessageDurationNanos;
			++messages;
		}
	}
	
	/**
	 * ProcessorFrame.doQuery calls this before onQuery and calls afterQuery in its finally block.
	 */
	public void beforeQuery() {
		synchronized (MUTEX_QUERIES) {
			isBusyQuerying = true;
		}
		qryStartNanos = System.nanoTime();
	}
	
	public void afterQuery() {
		qryEndNanos = System.nanoTime();
		synchronized (MUTEX_QUERIES) {
			isBusyQuerying = false;
			lastQryProcessedAt = System.currentTimeMillis();
			// Example: qryStartNanos=2_000 and qryEndNanos=2_600 give 600, which is added to
			// totQryElabTimeNanos.
			lastQryDurationNanos = qryEndNanos - qryStartNanos;
			totQryElabTimeNanos += lastQryDurationNanos;
			++queries;
		}
	}
	
	/**
	 * Records one outgoing message: the wall-clock time in milliseconds and the sent count.
	 */
	public void onMessage() {
		synchronized (MUTEX_OUT_MESSAGES) {
			lastMessageSentAt = System.currentTimeMillis();
			++messagesSent;
		}
	}
	
	/**
	 * Records one sent error the same way, in its own group.
	 */
	public void onError() {
		synchronized (MUTEX_ERRORS) {
			lastErrorSentAt = System.currentTimeMillis();
			++errorsSent;
		}
	}
	
	/**
	 * Immutable copy of the collector's values taken at construction. Each group is copied under
	 * its own lock, but the groups are copied one after another, so values from different groups
	 * may come from slightly different moments.
	 */
	private class StatisticsImpl implements Statistics {

		private final long _lastReset;
		private final long _lastStart;
		private final long _lastStop;
		
		private final int _messages;
		private final int _msgQueue;
		
		private final long _lastMsgProcessedAt;
		private final long _totMsgElabTimeNanos;
		private final long _lastMessageDurationNanos;
		
		private final boolean _isBusy;
		
		private final int _queries;
		
		private final long _lastQryProcessedAt;
		private final long _totQryElabTimeNanos;
		private final long _lastQueryDurationNanos;
		private final boolean _isBusyQuerying;
		
		private final long _lastMessageSentAt;
		private final long _lastErrorSentAt;
		private final long _messagesSent;
		private final long _errorsSent;
		
		public StatisticsImpl() {
			_lastReset = lastReset;
			_lastStart = lastStart;
			_lastStop = lastStop;
			synchronized (MUTEX_IN_MESSAGES) {
				_messages = messages;
				// The queue size is read from the transport while holding the incoming-message
				// lock, together with that group's counters.
				_msgQueue = trx.getCurrentSize(procName);
				_lastMsgProcessedAt = lastMsgProcessedAt;
				_totMsgElabTimeNanos = totMsgElabTimeNanos;
				_lastMessageDurationNanos = lastMessageDurationNanos;
				_isBusy = isBusy;
			}
			synchronized (MUTEX_QUERIES) {
				_queries = queries;
				_lastQryProcessedAt = lastQryProcessedAt;
				_totQryElabTimeNanos = totQryElabTimeNanos;
				_lastQueryDurationNanos = lastQryDurationNanos;
				_isBusyQuerying = isBusyQuerying;
			}
			synchronized (MUTEX_OUT_MESSAGES) {
				_lastMessageSentAt = lastMessageSentAt;
				_messagesSent = messagesSent;
			}
			synchronized (MUTEX_ERRORS) {
				_lastErrorSentAt = lastErrorSentAt;
				_errorsSent = errorsSent;
			}
		}
		
		@Override
		public int getMessages() {
			return _messages;
		}
		@Override
		public int getMessageQueue() {
			return _msgQueue;
		}
		@Override
		public long getLastMsgProcessedAt() {
			return _lastMsgProcessedAt;
		}
		@Override
		public long getTotMsgElabTime() {
			// The total is in nanoseconds, as the field name says.
			return _totMsgElabTimeNanos;
		}
		@Override
		public long getLastMessageDuration() {
			return _lastMessageDurationNanos;
		}
		@Override
		public boolean isBusy() {
			return _isBusy;
		}
		@Override
		public int getQueries() {
			return _queries;
		}
		@Override
		public long getLastQryProcessedAt() {
			return _lastQryProcessedAt;
		}
		@Override
		public long getTotQryElabTime() {
			return _totQryElabTimeNanos;
		}
		@Override
		public long getLastQueryDuration() {
			return _lastQueryDurationNanos;
		}
		@Override
		public boolean isBusyQuerying() {
			return _isBusyQuerying;
		}
		@Override
		public long getLastMessageSentAt() {
			return _lastMessageSentAt;
		}
		@Override
		public long getLastErrorSentAt() {
			return _lastErrorSentAt;
		}
		@Override
		public long getMessagesSent() {
			return _messagesSent;
		}
		@Override
		public long getErrorsSent() {
			return _errorsSent;
		}
		@Override
		public long getLastReset() {
			return _lastReset;
		}
		@Override
		public long getLastStart() {
			return _lastStart;
		}
		@Override
		public long getLastStop() {
			return _lastStop;
		}
	}
	
	/**
	 * Each call builds a new snapshot, which does not change as later messages are recorded.
	 */
	public Statistics getStats() {
		return new StatisticsImpl();
	}
}
