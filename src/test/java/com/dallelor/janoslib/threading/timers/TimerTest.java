/*
 * Checks the Timer's run order, repeat rate, cancelling and isolation of failing runnables, using
 * a fresh named Timer per test and counting runs in thread-safe holders.
 */
package com.dallelor.janoslib.threading.timers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class TimerTest {
	@Test
	void tasksAddedOutOfOrderRunEarliestFirst() throws Exception {
		Timer timer = new Timer("order");
		List<String> runs = Collections.synchronizedList(new ArrayList<>());
		long now = System.currentTimeMillis();
		for (String name : new String[] { "third", "first", "second" }) {
			// The starts are now plus 100, 200 and 300 ms for first, second and third, added as
			// third, first, second; the 60000 ms interval lets each run once within the 600 ms
			// wait.
			long start = now + 100 * ("first".equals(name) ? 1 : "second".equals(name) ? 2 : 3);
			timer.addTimerTask(new RepeatingTask(name, 60000, start).addRunnable(() -> runs.add(name)));
		}
		Thread.sleep(600);
		assertEquals(List.of("first", "second", "third"), runs);
	}

	@Test
	void repeatingTaskRunsOncePerIntervalUntilCancelled() throws Exception {
		Timer timer = new Timer("repeat");
		AtomicInteger runs = new AtomicInteger();
		RepeatingTask task = new RepeatingTask("repeat", 50).addRunnable(runs::incrementAndGet);
		timer.addTimerTask(task);
		Thread.sleep(1000);
		int ran = runs.get();
		// An interval of 50 ms over 1000 ms gives at most about 20 runs; the lower bound of 10
		// allows for late scheduling.
		assertTrue(10 <= ran && ran <= 20, "ran " + ran + " times");
		task.cancel();
		// Waiting 200 ms before taking the count lets any run already under way at cancel finish.
		Thread.sleep(200);
		ran = runs.get();
		Thread.sleep(300);
		assertEquals(ran, runs.get());
	}

	@Test
	void runnableThatThrowsLeavesTheOthersRunning() throws Exception {
		Timer timer = new Timer("throws");
		AtomicInteger runs = new AtomicInteger();
		// The first runnable always throws; at least three runs of the second within 300 ms show
		// the timer keeps running the others.
		timer.addTimerTask(new RepeatingTask("throws", 50, -1).addRunnable(() -> {
			throw new IllegalStateException("test");
		}).addRunnable(runs::incrementAndGet));
		Thread.sleep(300);
		assertTrue(3 <= runs.get(), "ran " + runs.get() + " times");
	}
}
