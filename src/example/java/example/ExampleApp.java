package example;

import com.dallelor.janoslib.system.Application;
import com.dallelor.janoslib.system.AssemblyBase;
import com.dallelor.janoslib.system.ReleaseInfo;
import com.dallelor.janoslib.threading.timers.RepeatingTask;

/**
 * An app as it runs on the device: one copy an instance name (the first argument, if any), under
 * the watchdog, printing a line every five seconds until it is stopped.
 */
public class ExampleApp {
	public static class Assembly extends AssemblyBase {
		public Assembly() {
			super("ExampleApp", "1.1.0", "12/17/26 12:00:00", "3f2b8c1e-6d4a-4f0e-9b7c-5a1d2e3f4b6c", new ReleaseInfo[] {
				new ReleaseInfo("1.1.0", "12/17/26", "Prints a line every five seconds from the application timer, the timer that also refreshes the watchdog.",
						"Takes an instance name."),
				new ReleaseInfo("1.0.0", "12/01/26", "First release.")
			});
		}
	}

	public static void main(String[] args) {
		Assembly assembly = new Assembly();
		Application.init(assembly, (0 < args.length) ? args[0] : null);
		Application.exitOnDuplicateInstance();
		Application.enableApplicationWatchdog(1);
		System.out.println(Application.printReleaseNotes(assembly));
		Application.getApplicationTimer().addTimerTask(new RepeatingTask("example", 5000)
				.addRunnable(() -> System.out.println(Application.getAppInstanceName() + " is running")));
		Application.sleepForever();
	}
}
