/*
 * Drives Application against the JANOS registry and process table kept as files in the working
 * folder. Each test sets the process name through a system property, builds an anonymous
 * AssemblyBase and calls init, then reads the registry, logs and JSON that init leaves behind. The
 * last test also starts a second JVM running ExampleApp, to check that a duplicate instance exits
 * and that the watchdog keeps a running one alive.
 */
package com.dallelor.janoslib.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dallelor.janoslib.JanosLib;
import com.dallelor.system.JANOS;
import example.ExampleApp;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ApplicationTest {
	/**
	 * Twenty-five words joined by spaces make 124 characters, long enough that printReleaseNotes
	 * must wrap the note onto a second line.
	 */
	private final static String			LONG_NOTE	= "word ".repeat(25).trim();
	private final static ReleaseInfo[]	NOTES		= {
		new ReleaseInfo("2.0", "12/17/26", LONG_NOTE, "Short \"quoted\"."),
		new ReleaseInfo("1.0.10", "12/01/26", "First.")
	};

	/**
	 * JANOS reads janos.processName each time it writes this process's table entry, so setting it
	 * before init gives init the chosen device name.
	 */
	private static void init(String processName, String name, ReleaseInfo[] notes, String instanceName) {
		System.setProperty("janos.processName", processName);
		Application.init(new AssemblyBase(name, "2.0", "built", "uuid-1", notes) {}, instanceName);
	}

	private static String read(String fileName) throws Exception {
		return Files.readString(Path.of(fileName));
	}

	/**
	 * Polls every 100 ms for up to 100 tries, about ten seconds, then asserts, so a time-out fails
	 * with the file and the text named.
	 */
	private static void waitFor(Path file, String text) throws Exception {
		for (int i = 0; i < 100 && !(Files.exists(file) && Files.readString(file).contains(text)); i++) {
			Thread.sleep(100);
		}
		assertTrue(Files.readString(file).contains(text), file + " lacks " + text);
	}

	@Test
	void initWritesRegistryBannerAndReleaseNotes() throws Exception {
		init("Run/TestApp", "TestApp", NOTES, "a");
		assertTrue(Application.isBackground());
		assertEquals("TestApp-a", Application.getAppInstanceName());
		String root = Application.getRegistryRoot();
		assertEquals("AppData/TestApp/a/", root);
		assertEquals("2.0", JANOS.getRegistryString(root + "$Version", null));
		assertEquals("built", JANOS.getRegistryString(root + "$BuildTime", null));
		assertTrue(JANOS.getRegistryString(root + "$JanosLibVersion", "").matches("\\d+\\.\\d+\\.\\d+"));
		assertTrue(JANOS.getRegistryString(root + "$JanosLibBuildTime", "").matches("\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d \\S+"));
		// The banner joins the instance name, the app's version and build time, the library's
		// version and build time, and the JANOS version; it must appear in the app log as a VITAL
		// entry and also end the boot log.
		String banner = "TestApp-a v2.0 (built built) using JanosLib v" + JanosLib.getVersion() + " (built " + JanosLib.getBuildTime()
				+ ") running on JANOS " + JANOS.getVersion();
		String appLog = read("/temp/TestApp.log");
		assertTrue(appLog.contains(" VITAL " + banner + "\r\n"));
		assertTrue(appLog.contains(" VITAL Serial Number: " + UnitConfig.SERIAL_NUMBER + ", Model: " + UnitConfig.MODEL + "\r\n"));
		assertTrue(read("testapp_boot.log").endsWith(", " + banner + "\r\n"));
		// The expected JSON keeps insertion order: current version and build time, then one object
		// per release in array order, with quotes inside notes escaped by a backslash.
		assertEquals("{\"CurrentVersion\":\"2.0\",\"BuildTime\":\"built\",\"ReleaseNotes\":["
				+ "{\"Version\":\"2.0\",\"Date\":\"12/17/26\",\"Notes\":[\"" + LONG_NOTE + "\",\"Short \\\"quoted\\\".\"]},"
				+ "{\"Version\":\"1.0.10\",\"Date\":\"12/01/26\",\"Notes\":[\"First.\"]}]}", read("testapp_releasenotes.json"));
	}

	@Test
	void appWithoutNotesWritesNoReleaseNotesFile() throws Exception {
		Files.deleteIfExists(Path.of("nonotes_releasenotes.json"));
		// With null notes and a null instance name, the expected root has no instance segment and
		// no release-notes file is written.
		init("Run/NoNotes", "NoNotes", null, null);
		assertEquals("AppData/NoNotes/", Application.getRegistryRoot());
		assertFalse(Files.exists(Path.of("nonotes_releasenotes.json")));
	}

	@Test
	void isBackgroundFollowsProcessNames() {
		init("Service/1/TestApp", "TestApp", null, null);
		assertTrue(Application.isBackground());
		// A program started from a shell, whose shell is no process of its own, is in the foreground
		// and pauses two seconds.
		System.clearProperty("janos.processName");
		long start = System.currentTimeMillis();
		// With the property cleared, JANOS names this process Command/<parent pid>/<main class>.
		Application.init(new AssemblyBase("TestApp", "2.0", "built", "uuid-1", null) {});
		assertFalse(Application.isBackground());
		assertTrue(2000 <= System.currentTimeMillis() - start);
	}

	@Test
	void printReleaseNotesPadsVersionsAndWrapsNotes() {
		AssemblyBase assembly = new AssemblyBase("TestApp", "2.0", "built", "uuid-1", NOTES) {};
		// The first note line is a 10-character indent plus 18 copies of "word ", 100 characters
		// in all; the other 7 words follow on a line indented 10 to line up under them.
		assertEquals("Version: 2.0\r\n\r\n"
				+ "2.0       12/17/26\r\n"
				+ "        * " + "word ".repeat(18) + "\r\n"
				+ "          " + "word ".repeat(6) + "word\r\n"
				+ "        * Short \"quoted\".\r\n\r\n"
				+ "1.0.10    12/01/26\r\n"
				+ "        * First.\r\n\r\n", Application.printReleaseNotes(assembly));
	}

	@Test
	void bootLogMovesToBakOnceTheNextLineWouldPass16384() throws Exception {
		Path bootLog = Path.of("bootapp_boot.log");
		// 16300 bytes leave 84 before 16384, and the test relies on a boot line being longer than
		// that, so the first init should move the file unchanged to .bak and start a new one.
		Files.writeString(bootLog, "x".repeat(16300));
		init("Run/BootApp", "BootApp", null, null);
		assertEquals(16300, Files.size(Path.of("bootapp_boot.log.bak")));
		init("Run/BootApp", "BootApp", null, null);
		// The new file held one line after the move, so the second init's append makes two; the
		// second is checked for the date stamp, a comma and the banner.
		List<String> lines = Files.readAllLines(bootLog);
		assertEquals(2, lines.size());
		assertTrue(lines.get(1).matches("\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d \\S+, BootApp v2\\.0 .*"));
	}

	@Test
	void checkInRunsOnlyWhenUsageStatisticsAreAllowed() throws Exception {
		Path checkinLog = Path.of("checkin.log");
		Files.deleteIfExists(checkinLog);
		// janos.registry in the working folder is shared by every test, so the finally block sets
		// the key back to false.
		JANOS.setRegistryString("device/reportAnonymousUsageStatistics", "false");
		init("Run/CheckApp", "CheckApp", null, null);
		// Half a second gives any check-in started by init time to write its log before its
		// absence is asserted.
		Thread.sleep(500);
		assertFalse(Files.exists(checkinLog));
		JANOS.setRegistryString("device/reportAnonymousUsageStatistics", "true");
		try {
			init("Run/CheckApp", "CheckApp", null, null);
			// A check-in may finish after init returns, so the file is polled for the command line
			// carrying the app's name and version.
			waitFor(checkinLog, "checkin -name CheckApp -version 2.0");
		}
		finally {
			JANOS.setRegistryString("device/reportAnonymousUsageStatistics", "false");
		}
	}

	@Test
	void secondCopyExitsWhileAnotherInstanceRunsUnderTheWatchdog() throws Exception {
		System.setProperty("janos.processName", "Run/ExampleApp");
		Files.deleteIfExists(Path.of("/temp/ExampleApp.log"));
		// This JVM registers ExampleApp-dup first, so the child started with the same instance
		// name is expected to exit with status 1 and a FATAL entry in the app log.
		Application.init(new ExampleApp.Assembly(), "dup");
		Application.exitOnDuplicateInstance();
		Process second = startExample("dup");
		assertTrue(second.waitFor(30, TimeUnit.SECONDS));
		assertEquals(1, second.exitValue());
		assertTrue(read("/temp/ExampleApp.log").contains(" FATAL Another instance of ExampleApp-dup is already running\r\n"));
		Process other = startExample("other");
		try {
			// The test takes this text in the child's output as the sign the child has reached its
			// last step.
			waitFor(Path.of("other.out"), "sleep forever...");
			// Waiting the 5000 ms time-out plus two 1000 ms refresh intervals, 7000 ms in all,
			// means an unrefreshed watchdog would already have halted the child.
			Thread.sleep(ApplicationWatchdog.TIMEOUT + 2 * ApplicationWatchdog.REFRESH_INTERVAL);
			assertTrue(other.isAlive());
			assertTrue(read("other.out").contains("ExampleApp-other is running"));
		}
		finally {
			// Destroying the child in finally keeps it from outliving the test.
			other.destroy();
		}
	}

	/**
	 * Launches ExampleApp in a new JVM with this JVM's java binary and arguments and the classpath
	 * root of ExampleApp, named Run/ExampleApp, with standard output and standard error merged
	 * into <instanceName>.out.
	 */
	private static Process startExample(String instanceName) throws Exception {
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
		command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		command.addAll(List.of("-Djanos.processName=Run/ExampleApp", "-cp", Path.of(ExampleApp.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString(),
				ExampleApp.class.getName(), instanceName));
		return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(Path.of(instanceName + ".out").toFile()).start();
	}
}
