package com.dallelor.janoslib;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The library's own version and build time, written into janoslib.properties by the build.
 */
public class JanosLib {
	private final static Properties	BUILD = new Properties();

	static {
		try (InputStream in = JanosLib.class.getResourceAsStream("janoslib.properties")) {
			BUILD.load(in);
		}
		catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	public static String getVersion() {
		return BUILD.getProperty("version");
	}

	public static String getBuildTime() {
		return BUILD.getProperty("buildTime");
	}
}
