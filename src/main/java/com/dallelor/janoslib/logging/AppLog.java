/*
 * A static front over one shared Logger: each level method passes its level name and text to log,
 * which writes to the file once init has set the logger.
 */
package com.dallelor.janoslib.logging;

/**
 * The app's log, /temp/<appName>.log, opened by init. Until then entries go to standard output.
 */
public class AppLog {
	private static Logger	_logger = null;

	public static void init(String appName) {
		_logger = Logger.getLogger("/temp/" + appName + ".log");
	}

	public static void info(String text) {
		log("INFO", text, null);
	}

	public static void warn(String text) {
		log("WARN", text, null);
	}

	public static void error(String text, Throwable ex) {
		log("ERROR", text, ex);
	}

	public static void fatal(String text) {
		log("FATAL", text, null);
	}

	public static void vital(String text) {
		log("VITAL", text, null);
	}

	private static void log(String level, String text, Throwable ex) {
		// Before init, or if it is never called, entries print as the level, the text and the
		// exception's toString, with no stack trace.
		if (null != _logger) {
			_logger.log(level, text, ex);
		}
		else {
			System.out.println(level + " " + text + ((null != ex) ? ": " + ex : ""));
		}
	}
}
