/*
 * Keeps one Logger per file name in a static map. Each entry is built in memory as the time, the
 * level, an optional thread name, the text and CRLF, plus any stack trace, then appended to the
 * file in one write. Writes are synchronized per logger, and a failed write goes to standard error
 * instead of throwing.
 */
package com.dallelor.janoslib.logging;

import com.dallelor.janoslib.text.QuickDateFormat;
import com.dallelor.janoslib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

/**
 * Writes dated entries with their level to one log file, making the file's folder when it is
 * missing.
 */
public class Logger {
	private final static QuickDateFormat			DATE_FORMAT	= new QuickDateFormat("MM/dd/yy HH:mm:ss.SSS zzz");
	private final static HashMap<String, Logger>	LOGGERS		= new HashMap<>();
	private final String	_fileName;
	private boolean			_logThreadName	= false;

	private Logger(String fileName) {
		_fileName = fileName;
		// Making the parent folders here lets the first append succeed; mkdirs simply returns
		// false when they already exist.
		new File(fileName).getAbsoluteFile().getParentFile().mkdirs();
	}

	/**
	 * Gives the one logger of that file.
	 */
	public static synchronized Logger getLogger(String fileName) {
		// Synchronized because HashMap is not; the same name always yields the same instance, so a
		// setting such as thread names stays on for every caller.
		return LOGGERS.computeIfAbsent(fileName, Logger::new);
	}

	public Logger enableLogThreadName() {
		_logThreadName = true;
		return this;
	}

	public void info(String text) {
		log("INFO", text, null);
	}

	public void error(String text, Throwable ex) {
		log("ERROR", text, ex);
	}

	public void error(Throwable ex) {
		log("ERROR", "exception", ex);
	}

	synchronized void log(String level, String text, Throwable ex) {
		StringBuilder entry = new StringBuilder(DATE_FORMAT.format(System.currentTimeMillis()) + " " + level);
		if (_logThreadName) {
			entry.append(" [" + Thread.currentThread().getName() + "]");
		}
		entry.append(" " + text + "\r\n");
		if (null != ex) {
			StringWriter stackTrace = new StringWriter();
			ex.printStackTrace(new PrintWriter(stackTrace));
			entry.append(stackTrace);
		}
		try {
			FileUtils.appendAllBytes(_fileName, entry.toString().getBytes());
		}
		catch (IOException ioException) {
			System.err.println("cannot write " + _fileName + ": " + ioException);
		}
	}
}
