/*
 * Base class for timer tasks that the timer orders by next execution time. It reads that time
 * through `shouldTrigger` to decide when to run them and through `isDone` to decide whether to
 * keep them. Subclasses must override `run` and supply `updateExecutionTime`.
 */
package com.dallelor.janoslib.threading.timers;

public abstract class TimerTask implements Comparable, Runnable {
	private final String	_name;
	private long			_lastCheckTime		= 0;
	/**
	 * Long.MAX_VALUE means never due until a subclass sets a real time.
	 */
	protected long			_nextExecutionTime 	= Long.MAX_VALUE;
	protected boolean		_cancelled			= false;
	
	protected TimerTask(String name) {
		_name = name;
	}
	
	public String getName() {
		return _name;
	}
	
	public long getNextExecutionTime() {
		return _nextExecutionTime;
	}
	
	/**
	 * Fires at most once per scheduled time. With next = 1000, a check at 1005 after one at 900
	 * returns true and records 1005. A second check at 1010 without rescheduling returns false,
	 * because 1005 is not below 1000.
	 */
	public boolean shouldTrigger() {
		final long now = System.currentTimeMillis();
		boolean shouldTrigger = (_lastCheckTime < _nextExecutionTime && now >= _nextExecutionTime);
		_lastCheckTime = now;
		return shouldTrigger;
	}
	
	public void cancel() {
		System.out.println("Cancel "+_name+" timer");
		_cancelled = true;
	}
	
	public void run() {
		throw new RuntimeException("Timer Run method not overriden");
	}
	
	public abstract void updateExecutionTime();

	/**
	 * Orders tasks by ascending next execution time; equal times compare as 0.
	 */
	public int compareTo(Object obj) {
		TimerTask otherTimerTask = (TimerTask) obj;
		if (_nextExecutionTime < otherTimerTask._nextExecutionTime) {
			return -1;
		}
		else if (_nextExecutionTime > otherTimerTask._nextExecutionTime) {
			return 1;
		}
		else {
			return 0;
		}
	}
	
	/**
	 * The base class reports done, so a subclass that does not override this runs once and is then
	 * dropped by the timer.
	 */
	public boolean isDone() {
		return true;
	}

	public String toString() {
		return _name + " - Next Execution Time " + _nextExecutionTime;
	}
}
