/*
 * Runs timer tasks on one daemon thread, always serving the task at the head of its queue. The
 * thread starts on the first added task, or on `start`. Each pass sleeps until the head task is
 * due, runs it if it triggers and is not done, then pops it, lets it reschedule and re-queues it
 * unless done. Adding a task interrupts the sleep so the wait is recomputed.
 */
package com.dallelor.janoslib.threading.timers;

import com.dallelor.janoslib.debug.ThreadElapsed;
import com.dallelor.janoslib.logging.AppLog;
import com.dallelor.janoslib.logging.Logger;
import com.dallelor.janoslib.system.Application;

public class Timer implements Runnable {
	public final static Logger LOG = Logger.getLogger("/temp/" + Application.getAppName() + "_threading.log").enableLogThreadName();	
	private final String		_name;
	private Thread				_thd;
	private final TimerQueue	_timerTasks = new TimerQueue();
	private TimerTask			_nextTimerTask = null;	

	public Timer(String name) {
		_name = name;
	}

	/**
	 * The interrupt wakes a sleeping timer thread so a task that is due sooner than the current
	 * head is not missed.
	 */
	public void addTimerTask(TimerTask timerTask) {
		System.out.println("Add timer task " + timerTask);
		if (null == timerTask) {
			throw new RuntimeException("Cannot add a null timer task");
		}
		_timerTasks.addTimerTask(timerTask);
		if (null != _thd) {
			_thd.interrupt();
		}
		else {
			start();
		}
	}

	public void start() {
		if (null == _thd) {
			_thd = new Thread(this);
			_thd.setName(getClass().getName() + ":" + _name);
			// As a daemon, this thread does not keep the JVM alive on its own.
			_thd.setDaemon(true);
			_thd.start();
		}
	}

	public void run() {
		try {
			AppLog.info(Thread.currentThread().getName() + " started");
			mainTimerLoop();		
		}
		catch (Exception ex) {
			AppLog.fatal("error in timer main loop");
			LOG.error("error in timer main loop", ex);
			System.err.println(ex);
			Application.exit(-5);
		}	
	}

	/**
	 * A wake-up from an interrupt finds the head not yet due, and `shouldTrigger` is false, so the
	 * loop simply sleeps again with a fresh wait.
	 */
	private void mainTimerLoop() {
		while (true) {
			sleepUntilNextTask();
			if (null != _nextTimerTask) {
				if (_nextTimerTask.shouldTrigger()) {
					if (false == _nextTimerTask.isDone()) {
						_nextTimerTask.run();
					}
					updateTimerTask();
				}
			}
		}
	}

	private void sleepUntilNextTask() {
		try {
			long nextExecutionTime = getNextExecutionTime();
			long sleepDuration = nextExecutionTime - System.currentTimeMillis();
			// With no task the wait is `Long.MAX_VALUE` minus now, so the thread sleeps until
			// `addTimerTask` interrupts it.
			if (0 < sleepDuration) {
				System.out.println(ThreadElapsed.getElapsed() + "Timer sleep for " + sleepDuration);
				Thread.sleep(sleepDuration);
			}
			else {
				// Reached only when a task exists and is already due; the lateness is logged and
				// the loop proceeds to run it at once.
				LOG.info(_nextTimerTask.getName() + ": " + Math.abs(sleepDuration) + " millis late") 		;
			}
		}
		catch (InterruptedException ex) {
			System.out.println("Timer Interrupted");
		}
		catch (Exception ex) {
			LOG.error(ex);
		}
	}

	/**
	 * Pops done tasks off the head until a live task or an empty queue remains, leaving
	 * `_nextTimerTask` set for the main loop.
	 */
	private long getNextExecutionTime() {
		do {
			TimerTask nextTimerTask = _timerTasks.getNextTimerTask();
			if (null != nextTimerTask && nextTimerTask.isDone()) {
				System.out.println("remove done time task");
				_timerTasks.removeNextTimer();
			}
			_nextTimerTask = _timerTasks.getNextTimerTask();
		} while (null != _nextTimerTask && _nextTimerTask.isDone());
		
		return (null != _nextTimerTask) ? _nextTimerTask.getNextExecutionTime() : Long.MAX_VALUE;
	}

	/**
	 * Pops the head task, lets it compute its next time, and re-inserts it so it is placed again
	 * by that new time; done tasks are dropped here.
	 */
	private void updateTimerTask() {
		TimerTask timerTask = _timerTasks.removeNextTimer();
		timerTask.updateExecutionTime();
		if (false == timerTask.isDone()) {
			_timerTasks.addTimerTask(timerTask);
		}
	}	
}
