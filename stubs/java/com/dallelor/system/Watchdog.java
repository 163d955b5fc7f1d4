package com.dallelor.system;

/**
 * Stand-in for the device's watchdog, which is not rebuilt here. Armed with a time-out and an
 * action; when it is not refreshed within the time-out it says which action the device would
 * carry out and ends the process (a device reboot is not rebuilt).
 */
public class Watchdog implements Runnable {
	private final long		_timeout;
	private final int		_action;
	private volatile long	_deadline;

	public Watchdog(long timeout, int action) {
		_timeout = timeout;
		_action = action;
		refresh();
		Thread thread = new Thread(this, "Watchdog");
		thread.setDaemon(true);
		thread.start();
	}

	public void refresh() {
		_deadline = System.currentTimeMillis() + _timeout;
	}

	public void run() {
		long remaining;
		while (0 < (remaining = _deadline - System.currentTimeMillis())) {
			try {
				Thread.sleep(remaining);
			}
			catch (InterruptedException ex) {
			}
		}
		System.err.println("Watchdog expired: the device carries out action " + _action);
		Runtime.getRuntime().halt(1);
	}
}
