/*
 * Schedules named Runnables by cron expression, one-shot delay or date, or fixed period on one
 * daemon java.util.Timer thread that only hands each payload to an executor, so payloads run on
 * pool threads renamed after the task. Each schedule call returns an int handle mapped in tasks;
 * unschedule cancels by that handle. Cron tasks re-register themselves after each firing and
 * one-shot tasks remove themselves. The public methods synchronize on the instance, guarding tasks
 * and taskIdx.
 */
package eu.belbetra.proj.foundation.impl.cron;

import eu.belbetra.proj.foundation.service.TimerService;

import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntObjectHashMap;

import java.text.ParseException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TimerServiceImpl implements TimerService {
	private class Task extends TimerTask {
		protected final String name;
		protected final Runnable payload;

		public Task(String name, Runnable payload) {
			this.name = name;
			this.payload = payload;
		}

		@Override
		public void run() {
			// Payloads run on the pool so a slow one cannot delay other timer firings; the pool
			// thread keeps the task name after the payload ends.
			threadPool.execute(new Runnable(){
				@Override
				public void run() {
					Thread.currentThread().setName(name);
					payload.run();
				}});
		}
		
		
	}
	
	private class CronTask extends Task {
		private final int id;
		private final CronExpression expr;
		
		public CronTask(String name, int id, CronExpression expr, Runnable payload) {
			super(name, payload);
			this.id = id;
			this.expr = expr;
		}

		@Override
		public void run() {
			super.run();
			// A TimerTask can be scheduled only once, so each firing registers a new CronTask
			// under the same id for the next occurrence, unless the id was unscheduled meanwhile.
			synchronized (TimerServiceImpl.this) {
				// The identity check stops rescheduling once the handle was removed or reused by
				// unschedule.
				if (tasks.get(id) == this) scheduleCron(name, id, expr, payload);
			}
		}
	}
	
	private class OneShotTask extends Task {
		private final int id;

		public OneShotTask(String name, int id, Runnable payload) {
			super(name, payload);
			this.id = id;
		}

		@Override
		public void run() {
			super.run();
			// The handle is freed as soon as the payload is queued, while it may still be running.
			unschedule(id);
		}
	}

	private final TIntObjectMap<Task> tasks = new TIntObjectHashMap<Task>();
	private final Timer timer;
	private final ExecutorService threadPool;
	/**
	 * True when the caller supplied the pool, so stop() leaves it running.
	 */
	private final boolean externalPool;
	private int taskIdx = 0;

	private TimerServiceImpl(ExecutorService threadPool, boolean extPool) {
		this.timer = new Timer("Timer Service thread", true);
		this.threadPool = threadPool;
		this.externalPool = extPool;
	}

	public TimerServiceImpl(ExecutorService threadPool) {
		this(threadPool, true);
	}

	public TimerServiceImpl() {
		this(Executors.newCachedThreadPool(), false);
	}

	@Override
	synchronized public int schedule(String name, Runnable task, String cronExp) throws ParseException {
		checkState();
		CronExpression expr = new CronExpression(cronExp);
		int handler = getHandler();
		scheduleCron(name, handler, expr, task);
		return handler;
	}
	
	synchronized private void scheduleCron(String name, int id, CronExpression expr, Runnable payload) {
		long now = System.currentTimeMillis();
		Task nuTask = new CronTask(name, id, expr, payload);
		tasks.put(id, nuTask);
		long next = expr.next(now + 10);
		// The delay is the gap in milliseconds from now to the next matching minute.
		timer.schedule(nuTask, next - now);
	}

	@Override
	synchronized public int schedule(String name, Runnable task, long delay) {
		checkState();
		int handler = getHandler();
		Task timerTask = new OneShotTask(name, handler, task);
		tasks.put(handler, timerTask);
		timer.schedule(timerTask, delay);
		return handler;
	}

	@Override
	synchronized public int schedule(String name, Runnable task, long delay, long period) {
		checkState();
		int handler = getHandler();
		Task timerTask = new Task(name, task);
		tasks.put(handler, timerTask);
		timer.schedule(timerTask, delay, period);
		return handler;
	}

	@Override
	synchronized public int schedule(String name, Runnable task, Date date) {
		checkState();
		int handler = getHandler();
		Task timerTask = new OneShotTask(name, handler, task);
		tasks.put(handler, timerTask);
		timer.schedule(timerTask, date);
		return handler;
	}

	@Override
	synchronized public void unschedule(int taskHandler) {
		checkState();
		Task task = tasks.remove(taskHandler);
		if(task != null) {
			task.cancel();
			// purge drops cancelled tasks from the timer queue at once.
			timer.purge();
		}
	}

	@Override
	synchronized public void stop() {
		timer.cancel();
		tasks.clear();
		// After cancel the Timer rejects any further schedule calls with IllegalStateException.
		if(!externalPool) threadPool.shutdownNow();
	}

	/**
	 * Skips handles still in tasks; after taskIdx overflows, e.g. returning Integer.MAX_VALUE
	 * leaves it negative, the next call restarts from 0.
	 */
	private int getHandler() {
		int ret;
		do {
			if(taskIdx<0) taskIdx = 0;
			ret = taskIdx++;
		} while(tasks.containsKey(ret));
		return ret;
	}

	private void checkState() {
		if(timer == null) throw new IllegalStateException("Timer Service has been stopped");
	}
}
