package com.dallelor.system;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Stand-in for the device's operating system JANOS, which is not rebuilt here.
 * The registry is the file janos.registry in the working folder; a missing key gives the default.
 * The process table is the folder janos.processes there, a file a running process (its device
 * name, then the name it registered), shared by every program started from that folder. A
 * process's device name is the system property janos.processName, or else
 * "Command/<parent pid>/<main class>", as the device names a program started from a shell.
 */
public class JANOS {
	private final static File		REGISTRY	= new File("janos.registry");
	private final static File		PROCESSES	= new File("janos.processes");
	private final static int		PID			= (int) ProcessHandle.current().pid();
	private final static Properties	DEVICE		= new Properties();
	private static String			_registeredName	= "";

	static {
		DEVICE.setProperty("device/serialNumber", "00000000");
		DEVICE.setProperty("device/model", "JANOS stand-in");
	}

	public static synchronized void setRegistryString(String key, String value) {
		Properties registry = loadRegistry();
		registry.setProperty(key, value);
		try (OutputStream out = new FileOutputStream(REGISTRY)) {
			registry.store(out, "JANOS stand-in registry");
		}
		catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	public static String getRegistryString(String key, String defaultValue) {
		return loadRegistry().getProperty(key, defaultValue);
	}

	public static boolean getRegistryBoolean(String key, boolean defaultValue) {
		String value = getRegistryString(key, null);
		return (null == value) ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	private static synchronized Properties loadRegistry() {
		Properties registry = new Properties(DEVICE);
		if (REGISTRY.exists()) {
			try (InputStream in = new FileInputStream(REGISTRY)) {
				registry.load(in);
			}
			catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
		}
		return registry;
	}

	public static int getProcessID() {
		writeProcess();
		return PID;
	}

	public static String getProcessName(int pid) {
		return readProcess(pid)[0];
	}

	/**
	 * The running processes of the table; an ended one drops out.
	 */
	public static int[] getProcessIDs() {
		writeProcess();
		ArrayList<Integer> processIds = new ArrayList<>();
		for (File file : PROCESSES.listFiles()) {
			long pid = Long.parseLong(file.getName());
			if (ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false)) {
				processIds.add((int) pid);
			}
			else {
				file.delete();
			}
		}
		return processIds.stream().mapToInt(Integer::intValue).toArray();
	}

	/**
	 * Registers this process under the name. Returns how many running processes carry it, this
	 * one included.
	 */
	public static synchronized int registerProcess(String name) {
		_registeredName = name;
		int count = 0;
		for (int pid : getProcessIDs()) {
			if (name.equals(readProcess(pid)[1])) {
				count++;
			}
		}
		return count;
	}

	private static synchronized void writeProcess() {
		String name = System.getProperty("janos.processName", "Command/" + ProcessHandle.current().parent().map(ProcessHandle::pid).orElse(0L)
				+ "/" + System.getProperty("sun.java.command", "java").split(" ")[0]);
		try {
			PROCESSES.mkdirs();
			File tempFile = new File(PROCESSES.getPath() + "." + PID);
			Files.writeString(tempFile.toPath(), name + "\n" + _registeredName + "\n");
			Files.move(tempFile.toPath(), new File(PROCESSES, "" + PID).toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		}
		catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	private static String[] readProcess(int pid) {
		try {
			return Files.readString(new File(PROCESSES, "" + pid).toPath()).split("\n", -1);
		}
		catch (IOException ex) {
			return new String[] { "", "" };
		}
	}

	public static void syslog(String text) {
		System.out.println("[syslog] " + text);
	}

	public static String getVersion() {
		return "1.0 (stand-in)";
	}
}
