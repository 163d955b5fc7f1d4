/*
 * Holds one release's version, date and notes, the notes as a fixed-size list.
 */
package com.dallelor.janoslib.system;

import java.util.Arrays;
import java.util.List;

/**
 * One release of an app: its version, date and notes.
 */
public class ReleaseInfo {
	private final String		_version;
	private final String		_date;
	private final List<String>	_releaseNotes;

	public ReleaseInfo(String version, String date, String... releaseNotes) {
		_version = version;
		_date = date;
		// Arrays.asList wraps the array without copying it, so later changes to that array show in
		// the list.
		_releaseNotes = Arrays.asList(releaseNotes);
	}

	public String getVersion() {
		return _version;
	}

	public String getDate() {
		return _date;
	}

	public List<String> getReleaseNotes() {
		return _releaseNotes;
	}
}
