package jmonitor;

import com.jamonapi.Monitor;

/**
 * One running timer, started by JMonitorFactory.start.
 */
public class JMonitor {

	private final Monitor monitor;

	JMonitor(Monitor monitor) {
		this.monitor = monitor;
	}

	public void stop() {
		monitor.stop();
	}
}
