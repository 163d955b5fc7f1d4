/*
 * Thin wrappers over Files.write that take a path string and write the whole array at once.
 */
package com.dallelor.janoslib.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class FileUtils {
	/**
	 * Replaces the file.
	 */
	public static void writeAllBytes(String fileName, byte[] bytes) throws IOException {
		Files.write(Paths.get(fileName), bytes);
	}

	/**
	 * Creates the file, or appends to it.
	 */
	public static void appendAllBytes(String fileName, byte[] bytes) throws IOException {
		// CREATE with APPEND makes a missing file and otherwise adds at its end, keeping what is
		// already there.
		Files.write(Paths.get(fileName), bytes, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}
}
