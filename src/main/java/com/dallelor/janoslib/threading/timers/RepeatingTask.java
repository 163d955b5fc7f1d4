/*
 * Timer task that runs a list of runnables each time it fires. It then moves its next execution
 * time forward in whole intervals. It stays scheduled until cancelled, because `isDone` reflects
 * only the cancel flag.
 */
package com.dallelor.janoslib.threading.timers;

import com.dallelor.janoslib.logging.AppLog;

import java.util.Vector;

public class RepeatingTask extends TimerTask {
	private long			_interval;
	private final Vector<Runnable>	_runnables = new Vector<>();

	public RepeatingTask(String name, long interval) {
		super(name);
		_interval = interval;
		// The first run is one interval from construction; `updateExecutionTime` only changes it
		// if that time has already passed.
		_nextExecutionTime = System.currentTimeMillis() + _interval;
		updateExecutionTime();
	}
	
	public RepeatingTask(String name, long interval, long startTime) {
		super(name);
		if (0 >= interval) {
			throw new RuntimeException("Repeating Task Interval must be greater than zero");
		}
		_interval = interval;
		// A start time of -1 is replaced with the current time. A start time in the past is
		// advanced by whole intervals: start = now - 2500 with interval 1000 steps to -1500, -500
		// and then now + 500.
		_nextExecutionTime = startTime;
		updateExecutionTime();
	}
	
	public void setInterval(long interval) {
		_interval = interval;
	}
	
	public boolean isDone() {
		return _cancelled;
	}
	
	public RepeatingTask addRunnable(Runnable runnable) {
		synchronized (_runnables) {
			_runnables.addElement(runnable);
		}
		return this;
	}
	
	/**
	 * Runnables run in insertion order under the list lock, so `addRunnable` from another thread
	 * waits until the pass ends. An exception from one runnable is logged and the rest still run.
	 */
	public void run() {
		synchronized (_runnables) {
			for (int i = 0; i < _runnables.size(); i++) {
				try {
					Runnable runnable = _runnables.elementAt(i);
					runnable.run();
				} catch (Exception ex) {
					AppLog.error("Error executing timer task", ex);
				}
			}
		}
	}
	
	/**
	 * Always lands strictly after the current time, skipping any missed slots instead of running
	 * them one after another.
	 */
	public void updateExecutionTime() {
		if (-1 == _nextExecutionTime) {
			_nextExecutionTime = System.currentTimeMillis();
		}
		else while (System.currentTimeMillis() >= _nextExecutionTime) {
			_nextExecutionTime += _interval;
		}
	}
}
