/*
 * A static front on JAMon's MonitorFactory, whose timers are shared by the whole process: start
 * hands back a running timer the caller must stop, reset clears them all, and data copies each
 * root monitor's figures.
 */
package jmonitor;

import com.jamonapi.Monitor;
import com.jamonapi.MonitorFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Timers by label, kept by JAMon.
 */
public final class JMonitorFactory {

	private JMonitorFactory() {
	}

	public static JMonitor start(String label) {
		return new JMonitor(MonitorFactory.start(label));
	}

	public static void reset() {
		MonitorFactory.reset();
	}

	public static boolean isEnabled() {
		return MonitorFactory.isEnabled();
	}

	public static List<JMonitorData> data() {
		List<JMonitorData> data = new ArrayList<JMonitorData>();
		Monitor[] monitors = MonitorFactory.getRootMonitor().getMonitors();
		// A null monitor array gives an empty list.
		if (monitors != null) {
			for (Monitor monitor : monitors) {
				data.add(new JMonitorData(monitor));
			}
		}
		return data;
	}
}
