/*
 * Ends the process with status 1 when the platform reports that another process has already
 * registered the same application instance name.
 */
package com.dallelor.janoslib.system;

import com.dallelor.janoslib.logging.AppLog;
import com.dallelor.system.JANOS;

class DuplicateInstance {
	public static void exitOnDuplicateInstance() {
		if (isDuplicateInstance()) {
			AppLog.fatal("Another instance of " + Application.getAppInstanceName() + " is already running");
			Application.exit(1);
		}
	}
	
	private static boolean isDuplicateInstance() {
		System.out.println("uuid: " + Application.getAppInstanceName());
		int runningProcesses = JANOS.registerProcess(Application.getAppInstanceName());
		System.out.println("runningProcesses: " + runningProcesses);
		// The count from `registerProcess` includes this process, so anything above 1 means
		// another instance is running.
		return (1 < runningProcesses);
	}
}
