/*
 * Notifies the registered observer once a fixed timeout has elapsed. This happens either
 * asynchronously through start, which schedules a one-shot Timer, or by blocking in run until the
 * deadline. start cancels any pending timer first and stop cancels it. The observer runs on the
 * timer thread or on the thread that called run.
 */
package com.fenmetix.core.internal.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Watchdog {
	

	// ------------------------------------------------------------------------
	// Instanz-Interface
	// ------------------------------------------------------------------------

	public interface TimeoutObserver {

		void timeoutOccurred(Watchdog watchdog);

	}

	private List<TimeoutObserver> observers = new ArrayList<TimeoutObserver>(1);

	private boolean stopped = false;

	private Timer timer;

	private String name;

	private final long timeout;

	public Watchdog(long timeout) {
		super();
		if(timeout < 1) {
			throw new IllegalArgumentException("timeout must not be less than 1.");
		}
		this.timeout = timeout;
	}
	
	public Watchdog(long timeout, String name) {
		this(timeout);
		this.name = name;
	}

	public void addTimeoutObserver(TimeoutObserver observer) {
		// Clearing first means at most one observer is ever registered; a new one replaces the
		// old.
		this.removeAllTimeoutObserver();
		this.observers.add(observer);
	}

	public void removeTimeoutObserver(TimeoutObserver observer) {
		this.observers.remove(observer);
	}

	private void removeAllTimeoutObserver() {
		this.observers.clear();
	}

	protected final void fireTimeoutOccured() {
		for(TimeoutObserver observer : observers) {
			observer.timeoutOccurred(this);
		}
	}

	public synchronized void start() {
		stop();
		// The timer thread is non-daemon and named after getName; stop cancels it.
		timer = new Timer(getName(), false);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				fireTimeoutOccured();
			}
		}, new Date(System.currentTimeMillis() + this.timeout));
	}

	public synchronized void stop() {
		if(timer != null)
		{
			timer.cancel();
			timer.purge();
		}
		timer = null;
	}

	public synchronized void run() {

		// The deadline is fixed once, so each wake-up, whether from notify, a timeout or an
		// interrupt, waits only for the time that is left.
		final long end = System.currentTimeMillis() + this.timeout;
		while(!this.stopped) {
			long now = System.currentTimeMillis();
			if(end <= now) {
				break;
			}
			long wait = end - now;
			try{
				this.wait(wait);
			}catch(InterruptedException ex) {
				// Ignored
			}
		}
		// Observers fire here on the caller's thread, still holding this object's lock.
		if(!this.stopped) {
			fireTimeoutOccured();
		}
	}

	public String getName() {
		return name == null ? "WATCHDOG" : name;
	}
}
