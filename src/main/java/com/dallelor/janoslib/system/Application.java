/*
 * Starts an application and holds its process-wide identity and settings in static fields. `init`
 * records the assembly and optional instance name, builds the registry root and publishes version
 * data under it, works out whether the process runs in the background, logs a banner and writes
 * the release notes file. It then begins the periodic usage check-in on the shared application
 * timer. The getters for instance name and registry root return their defaults until `init` has
 * run, so callers should run `init` first.
 */
package com.dallelor.janoslib.system;

import com.dallelor.janoslib.JanosLib;
import com.dallelor.janoslib.logging.AppLog;
import com.dallelor.janoslib.text.QuickDateFormat;
import com.dallelor.janoslib.threading.timers.RepeatingTask;
import com.dallelor.janoslib.threading.timers.Timer;
import com.dallelor.janoslib.utils.FileUtils;
import com.dallelor.system.JANOS;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Json;

public class Application {
	/**
	 * Formats the timestamp that starts each boot-log entry.
	 */
	private final static QuickDateFormat	QUICK_DATE_FORMAT = new QuickDateFormat("MM/dd/yy HH:mm:ss zzz");
	private static AssemblyBase		_assemblyBase;
	private static String 			_instanceName	= null;
	/**
	 * Stays empty until `init` builds it, so registry keys made from it before then have no
	 * application prefix.
	 */
	private static String 			_registryRoot	= "";
	private static boolean			_isBackground	= false;
	/**
	 * One timer shared by the whole application; its daemon thread only starts when the first task
	 * is added, which the check-in in `init` does.
	 */
	private static final Timer		APPLICATION_TIMER	= new Timer("Application Timer");

	public static void init(AssemblyBase assemblyInfo) {
		init(assemblyInfo, null);
	}

	public static void init(AssemblyBase assemblyInfo, String instanceName) {
		_assemblyBase = assemblyInfo;
		_instanceName = instanceName;
		AppLog.init(AssemblyBase.getName());
		// For example, name "Foo" with instance "A" gives "AppData/Foo/A/", and with no instance
		// gives "AppData/Foo/".
		_registryRoot = "AppData/" + AssemblyBase.getName() + "/";
		if (null != _instanceName) {
			_registryRoot += _instanceName + "/";
		}
		JANOS.setRegistryString(_registryRoot + "$Version", AssemblyBase.getVersion());
		JANOS.setRegistryString(_registryRoot + "$BuildTime", AssemblyBase.getBuildTime());
		JANOS.setRegistryString(_registryRoot + "$JanosLibVersion", JanosLib.getVersion());
		JANOS.setRegistryString(_registryRoot + "$JanosLibBuildTime", JanosLib.getBuildTime());

		// Computed once here and cached, so `isBackground()` never re-scans the process list.
		_isBackground = isBackgroundProcess();
		logBanner();
		
		// A failure here is only printed and logged, so `init` still goes on to the pause and the
		// check-in.
		try {
			Json releaseNotesJson = getReleaseNotesJson(assemblyInfo);
			if (null != releaseNotesJson) {
				FileUtils.writeAllBytes(getAppName().toLowerCase() + "_releasenotes.json", releaseNotesJson.toString().getBytes());
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			AppLog.warn("error writing release notes");
		}
		
		// Must follow isBackgroundProcess, because the pause depends on the flag. An interrupt only
		// cuts the two-second pause short.
		boolean isForeground = (false == _isBackground);
		if (isForeground) {
			try { Thread.sleep(2000);	} catch (InterruptedException e) {}
		}

		reportAnonymousUsageStatistics();
	}
	
	public static String getAppName() {
		return AssemblyBase.getName();
	}
	
	/**
	 * Appends the instance name after a hyphen when one was given, e.g. "Foo-A"; otherwise this is
	 * just the application name.
	 */
	public static String getAppInstanceName() {
		String name = AssemblyBase.getName();
		if (null != getInstanceName()) {
			name += "-"+_instanceName;
		}
		return name;
	}

	public static String getAppVersion() {
		return AssemblyBase.getVersion();
	}
	
	public static String getInstanceName() {
		return _instanceName;
	}
	
	public static String getUuid() {
		return AssemblyBase.getUUID();
	}
	
	public static String getRegistryRoot() {
		return _registryRoot;
	}
	
	public static boolean isBackground() {
		return _isBackground;
	}
	
	/**
	 * A process whose name starts with "Run" counts as background. Otherwise the name is cut at
	 * the first "/" found from index 8 onward. A prefix not starting with "Command" also counts as
	 * background. Failing both, the process is background only if another process is named exactly
	 * that prefix.
	 */
	private static boolean isBackgroundProcess() {
		boolean isBackground = false;
		int thisProcessId = JANOS.getProcessID();
		String thisProcessName = JANOS.getProcessName(thisProcessId);
		isBackground = thisProcessName.startsWith("Run");
		if (false == isBackground) {
			// For a name like "Command 12/app", the slash is at index 10 and the prefix is
			// "Command 12".
			int slashPos = thisProcessName.indexOf("/", 8);
			String thisProcessParent = thisProcessName.substring(0, slashPos);
			if (false == thisProcessParent.startsWith("Command")) {
				isBackground = true;
			}
			else {
				int[] processIds = JANOS.getProcessIDs();
				// The loop stops at the first match, since `isBackground` turning true ends the
				// condition.
				for (int i = 0; i < processIds.length && false == isBackground; i++) {
					int processId = processIds[i];
					if (thisProcessId != processId) {
						String processName = JANOS.getProcessName(processId);
						if (processName.length() >= slashPos) {
							isBackground = thisProcessParent.equals(processName);
						}
					}
				}
			}
		}

		return isBackground;
	}
	
	/**
	 * Builds a plain-text listing with CRLF line ends: a version header, then per release a
	 * 10-column version field followed by the date. Each note is word-wrapped to about 90
	 * characters.
	 */
	public static String printReleaseNotes(AssemblyBase assemblyBase) {
		StringBuilder sb = new StringBuilder();

		sb.append("Version: " + AssemblyBase.getVersion() + "\r\n\r\n");
		ReleaseInfo[] releaseNotes = AssemblyBase.getReleaseNotes();
		if (null != releaseNotes) {
			for (ReleaseInfo releaseInfo : releaseNotes) {
				// Pads with ten spaces and then cuts to ten, so "1.2.3" becomes "1.2.3" plus five
				// spaces, and a version longer than ten characters is truncated.
				String releaseInfoString = releaseInfo.getVersion() + "          ";
				releaseInfoString = releaseInfoString.substring(0, 10) + releaseInfo.getDate();
				sb.append(releaseInfoString + "\r\n");
				for (String note : releaseInfo.getReleaseNotes()) {
					final int maxLineLength = 90;
					int endPos = 0;
					// `endPos` moves forward by 90 from the previous break. Past the end of the
					// note it is clamped. Otherwise the line breaks just after the last space at
					// or before that point, provided the space lies beyond `pos`; with no such
					// space the note is cut hard at 90 characters.
					for (int pos = 0; pos < note.length(); ) {
						endPos += maxLineLength;
						if (note.length() < endPos) {
							endPos = note.length();
						} else {
							int lastSpacePos = note.lastIndexOf(" ", endPos);
							if (pos < lastSpacePos) {
								endPos = lastSpacePos + 1;
							}
						}
						// The first line's "* " marker and the continuation indent are both ten
						// characters wide, so wrapped text lines up.
						if (0 == pos) {
							sb.append("        * ");
						}
						else {
							sb.append("          ");
						}
						sb.append(note.substring(pos, endPos) + "\r\n");
						pos = endPos;
					}
				}
				sb.append("\r\n");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Returns null when there are no release notes, and `init` then writes no file.
	 */
	private static Json getReleaseNotesJson(AssemblyBase assemblyBase) {
		ReleaseInfo[] releaseNotesArray = AssemblyBase.getReleaseNotes();
		if (null != releaseNotesArray) {
			Json json = new Json();
			json.put("CurrentVersion", AssemblyBase.getVersion());
			json.put("BuildTime", AssemblyBase.getBuildTime());	
			ArrayList<Json> releaseInfoJsonArray = new ArrayList<>();
			for (ReleaseInfo releaseInfo : releaseNotesArray) {
				Json releaseInfoJson = new Json();
				releaseInfoJson.put("Version", releaseInfo.getVersion());
				releaseInfoJson.put("Date", releaseInfo.getDate());
				releaseInfoJson.put("Notes", releaseInfo.getReleaseNotes().toArray(new String[0]));
				releaseInfoJsonArray.add(releaseInfoJson);
			}
			json.put("ReleaseNotes", releaseInfoJsonArray.toArray(new Json[0]));

			return json;
		}

		return null;	
	}
	
	private static void logBanner() {
		final String versionString = String.format(
				"%s v%s (built %s) using JanosLib v%s (built %s) running on JANOS %s",
				getAppInstanceName(),
				AssemblyBase.getVersion(), AssemblyBase.getBuildTime(),
				JanosLib.getVersion(), JanosLib.getBuildTime(),
				JANOS.getVersion());
		JANOS.syslog(versionString);
		AppLog.vital(versionString);
		AppLog.vital("Serial Number: " + UnitConfig.SERIAL_NUMBER + ", Model: " + UnitConfig.MODEL);
		updateBootLog(versionString);
	}
	
	/**
	 * Appends "timestamp, version" to "<app>_boot.log". The log is capped near 16384 bytes by
	 * rotating it to a single ".bak" file, so at most two generations exist.
	 */
	private static void updateBootLog(String versionString) {
		try {
			final String entry = String.format("%s, %s\r\n", QUICK_DATE_FORMAT.format(System.currentTimeMillis()), versionString);
			File bootlogFile = new File(getAppName().toLowerCase() + "_boot.log");
			// `File.length()` is 0 for a missing file, so the first entry never triggers rotation.
			// The old backup is deleted first so the rename can replace it.
			if (16384 < bootlogFile.length() + entry.length()) {
				File bakFile = new File(bootlogFile.getPath() + ".bak");
				if (bakFile.exists()) {
					bakFile.delete();
				}
				bootlogFile.renameTo(bakFile);
			}
			FileUtils.appendAllBytes(bootlogFile.getPath(), entry.getBytes());
		}
		catch (IOException ex) {
			ex.printStackTrace(System.err);
		}	
	}
	
	public static void enableApplicationWatchdog(int watchdogAction) {
		ApplicationWatchdog applicationWatchdog = new ApplicationWatchdog(watchdogAction);
		applicationWatchdog.start();
	}
	
	public static Timer getApplicationTimer() {
		return APPLICATION_TIMER;
	}
	
	/**
	 * Blocks the calling thread indefinitely; an interrupt only prints the trace and returns.
	 */
	public static void sleepForever() {
		try {
			System.out.println("sleep forever...");
			Thread.sleep(Long.MAX_VALUE);
		}
		catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}
	
	private static void reportAnonymousUsageStatistics() {
		final String name = AssemblyBase.getName();
		final String version = AssemblyBase.getVersion();
		Runnable executeCheckIn = new ExecuteCheckIn(name, version);
		// The first check-in runs synchronously on the thread calling `init`, before the repeating
		// schedule takes over.
		executeCheckIn.run();
		// 1000 * 60 * 60 * 4 = 14,400,000 ms, i.e. a check-in every four hours after the first.
		RepeatingTask checkinTask = new RepeatingTask("checkin", 1000 * 60 * 60 * 4).addRunnable(executeCheckIn);
		Application.getApplicationTimer().addTimerTask(checkinTask);
	}
	
	public static void exitOnDuplicateInstance() {
		DuplicateInstance.exitOnDuplicateInstance();
	}
	
	public static void exit(int status) {
		System.exit(status);
	}
}
