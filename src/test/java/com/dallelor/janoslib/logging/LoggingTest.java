/*
 * Checks that AppLog and Timer's threading log write entries as a date, a level and the text, in
 * call order.
 */
package com.dallelor.janoslib.logging;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dallelor.janoslib.threading.timers.Timer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class LoggingTest {
	/**
	 * Matches the MM/dd/yy HH:mm:ss.SSS zzz stamp and the space after it; the zone may be any run
	 * of non-space characters.
	 */
	private final static String	DATE = "\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\S+ ";

	@Test
	void appLogAndThreadingLogWriteDatedEntriesWithLevels() throws Exception {
		// Deleting first means the full match sees only this test's five entries.
		Files.deleteIfExists(Path.of("/temp/LogApp.log"));
		AppLog.init("LogApp");
		AppLog.info("i");
		AppLog.warn("w");
		AppLog.error("e", new IllegalStateException("boom"));
		AppLog.fatal("f");
		AppLog.vital("v");
		String appLog = Files.readString(Path.of("/temp/LogApp.log"));
		assertTrue(appLog.matches("(?s)" + DATE + "INFO i\r\n" + DATE + "WARN w\r\n" + DATE + "ERROR e\r\n"
				+ "java.lang.IllegalStateException: boom.*" + DATE + "FATAL f\r\n" + DATE + "VITAL v\r\n"), appLog);
		String marker = "marker " + System.nanoTime();
		Timer.LOG.info(marker);
		boolean found = false;
		// Any file ending in _threading.log may hold the marker, so a single match is enough; the
		// nanoTime in the marker keeps earlier runs from matching.
		for (File log : new File("/temp").listFiles((folder, name) -> name.endsWith("_threading.log"))) {
			found |= Files.readString(log.toPath()).matches("(?s).*" + DATE + "INFO \\[" + Thread.currentThread().getName() + "\\] " + marker + "\r\n.*");
		}
		assertTrue(found);
	}
}
