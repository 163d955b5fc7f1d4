package com.dallelor.janoslib.text;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes a time in a SimpleDateFormat pattern. One instance serves every thread.
 */
public class QuickDateFormat {
	private final SimpleDateFormat	_format;

	public QuickDateFormat(String pattern) {
		_format = new SimpleDateFormat(pattern);
	}

	public synchronized String format(long millis) {
		return _format.format(new Date(millis));
	}
}
