package com.dallelor.janoslib.system;

/**
 * How an app describes itself. The app's subclass hands its values to the constructor and
 * Application reads them statically, so they hold from the moment the subclass is built.
 */
public abstract class AssemblyBase {
	private static String			_name;
	private static String			_version;
	private static String			_buildTime;
	private static String			_uuid;
	private static ReleaseInfo[]	_releaseNotes;

	/**
	 * releaseNotes is null when the app has no notes.
	 */
	protected AssemblyBase(String name, String version, String buildTime, String uuid, ReleaseInfo[] releaseNotes) {
		_name = name;
		_version = version;
		_buildTime = buildTime;
		_uuid = uuid;
		_releaseNotes = releaseNotes;
	}

	public static String getName() {
		return _name;
	}

	public static String getVersion() {
		return _version;
	}

	public static String getBuildTime() {
		return _buildTime;
	}

	public static String getUUID() {
		return _uuid;
	}

	public static ReleaseInfo[] getReleaseNotes() {
		return _releaseNotes;
	}
}
