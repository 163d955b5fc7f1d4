package com.dallelor.janoslib.debug;

public class ThreadElapsed {
	private final static ThreadLocal<Long>	LAST_CALL = ThreadLocal.withInitial(System::currentTimeMillis);

	/**
	 * A prefix giving the milliseconds since the calling thread's previous call.
	 */
	public static String getElapsed() {
		final long now = System.currentTimeMillis();
		final long elapsed = now - LAST_CALL.get();
		LAST_CALL.set(now);
		return "+" + elapsed + " ms: ";
	}
}
