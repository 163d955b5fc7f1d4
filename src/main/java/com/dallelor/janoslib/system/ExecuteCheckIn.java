/*
 * Runnable that asks the platform shell to run a `checkin` command with the application name and
 * version. It does so only when the device registry flag allows usage reporting.
 */
package com.dallelor.janoslib.system;

import com.dallelor.system.JANOS;

public class ExecuteCheckIn implements Runnable {
	private final String _name;
	private final String _version;
	
	public ExecuteCheckIn(String name, String version) {
		_name = name;
		_version = version;
	}
	
	@Override
	public void run() {
		try {
			// A missing registry key reads as false, so check-ins are off unless explicitly
			// enabled.
			boolean reportAnonymousUsageStatistics = JANOS.getRegistryBoolean("device/reportAnonymousUsageStatistics", false);
			if (false == reportAnonymousUsageStatistics) return;
			System.out.println("exec: checkin");
			// The trailing "&" makes the shell run `checkin` in the background instead of waiting
			// for it.
			String commandString = String.format("checkin -name \"%s\" -version \"%s\" &", _name, _version);
			Runtime.getRuntime().exec(new String[] { "sh", "-c", commandString });
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
