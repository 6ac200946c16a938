package jmonitor;

import com.jamonapi.Monitor;

/**
 * One timer's figures, in milliseconds; firstaccess and lastaccess are epoch milliseconds, 0 when
 * never. Gson writes the fields in this order, which is the order of the admin table's columns.
 */
public class JMonitorData {

	private final String label;
	private final long hits;
	private final double total;
	private final double avg;
	private final double min;
	private final double max;
	private final long active;
	private final long firstaccess;
	private final long lastaccess;

	JMonitorData(Monitor monitor) {
		label = monitor.getLabel();
		hits = (long) monitor.getHits();
		total = monitor.getTotal();
		avg = monitor.getAvg();
		min = monitor.getMin();
		max = monitor.getMax();
		active = (long) monitor.getActive();
		firstaccess = monitor.getFirstAccess().getTime();
		lastaccess = monitor.getLastAccess().getTime();
	}
}
