package com.dallelor.janoslib.system;

import com.dallelor.janoslib.threading.timers.RepeatingTask;
import com.dallelor.system.Watchdog;

/**
 * Arms the device's watchdog with the app's action and refreshes it from the application timer,
 * so the device carries out the action once the timer stops running its tasks.
 */
class ApplicationWatchdog implements Runnable {
	// The device acts after TIMEOUT ms without a refresh. The timer refreshes every
	// REFRESH_INTERVAL ms.
	final static long		TIMEOUT				= 5000;
	final static long		REFRESH_INTERVAL	= 1000;
	private final int		_watchdogAction;
	private Watchdog		_watchdog;

	ApplicationWatchdog(int watchdogAction) {
		_watchdogAction = watchdogAction;
	}

	void start() {
		_watchdog = new Watchdog(TIMEOUT, _watchdogAction);
		Application.getApplicationTimer().addTimerTask(new RepeatingTask("watchdog", REFRESH_INTERVAL).addRunnable(this));
	}

	public void run() {
		_watchdog.refresh();
	}
}
