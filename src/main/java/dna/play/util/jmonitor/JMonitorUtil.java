/*
 * Exposes the JMonitor statistics as pretty-printed JSON or as an HTML table page, optionally
 * resetting the counters first. The HTML path serialises the data with Gson, parses it back with
 * Play's Json into a list of maps, rewrites the two access timestamps as readable dates and writes
 * one table row per map.
 */
package dna.play.util.jmonitor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import jmonitor.JMonitorData;
import jmonitor.JMonitorFactory;

import org.codehaus.jackson.JsonNode;

import play.libs.Json;

public class JMonitorUtil {

	static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
	
	/**
	 * The reset happens before the data is read, so a reset request returns the data as it stands
	 * just after clearing.
	 */
	public static String instance(boolean reset) {
		if (reset) {
			JMonitorFactory.reset();
		}
		List<JMonitorData> data = JMonitorFactory.data();
		return gson.toJson(data);
	}
	
	/**
	 * Shared across threads, so each format call locks on it, since SimpleDateFormat is not
	 * thread-safe.
	 */
	private final static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
	/**
	 * A value that is not a Number gives null, which shows as "?" in the table; zero gives "-";
	 * any other number is read as epoch milliseconds.
	 */
	private static String formatTimestamp(Object oTimestamp) {
		Long timestamp = null;
		try {
			timestamp = ((Number)oTimestamp).longValue();
		} catch (Exception e) {
		}
		
		if(timestamp == null) {
			return null;
		}
		
		if(timestamp == 0L) {
			return "-";			
		}
		
		synchronized (sdf) {
			return sdf.format(new Date(timestamp));
		}
	}
	
	private final static String HTML_START = 
			  "<!DOCTYPE html>\n"
			+ "<html lang=\"en\">\n"
			+ "<head>\n"
			+ "<meta charset=\"utf-8\">\n"
			+ "<title>Jamon admin</title>\n"
			+ "<link href=\"https://ajax.aspnetcdn.com/ajax/jquery.dataTables/1.9.0/css/jquery.dataTables.css\" rel=\"stylesheet\">\n"
			+ "</head>\n"
			+ "<body>\n"
			+ "<h1>Jamon admin</h1>\n"
			+ "<a href=\"?reset=true\">Reset counters</a><br/>\n"
			+ "<table border=\"1\" rules=\"all\">\n";  

	private final static String HTML_END = 
			  "</table>\n"
			+ "<script src=\"https://ajax.aspnetcdn.com/ajax/jQuery/jquery-1.7.2.min.js\"></script>\n"
			+ "<script src=\"https://ajax.aspnetcdn.com/ajax/jquery.dataTables/1.9.0/jquery.dataTables.min.js\"></script>\n"
			+ "<script>$(function() {$(\"table\").dataTable({ 'aLengthMenu' : [[25, 50, 100, 200], [25, 50, 100, 200]], 'iDisplayLength' : 25 });});</script>\n"
			+ "</body>\n"
			+ "</html>";
	
	private static String asHtml(JsonNode json) {
		
		@SuppressWarnings("unchecked")
		List<LinkedHashMap<String, Object>> list = Json.fromJson(json, List.class);
		
		StringBuilder htmlPageBuilder = new StringBuilder();
		htmlPageBuilder.append(HTML_START);
		
		// Column headings come from the first map's keys only, and each map's values fill its row
		// in key order, so rows line up with the headings only while all entries share the same
		// keys.
		boolean printHead = true;
		// With no data the page holds an empty table with no head or body.
		if(list != null && list.size() > 0) {
			for(LinkedHashMap<String, Object> map : list) {
				
				map.put("firstaccess", formatTimestamp(map.get("firstaccess")));
				map.put("lastaccess", formatTimestamp(map.get("lastaccess")));

				if(printHead) {
					htmlPageBuilder.append("<thead>\n<tr>");
					for(String key : map.keySet()) {
						htmlPageBuilder.append("<th>" + key + "</th>");
					}
					htmlPageBuilder.append("</tr>\n</thead>\n<tbody>\n");
					printHead = false;							
				}

				htmlPageBuilder.append("<tr>");				
				for(Object value : map.values()) {
					htmlPageBuilder.append("<td>" + (value == null ? "?" : value.toString()) + "</td>");					
				}				
				htmlPageBuilder.append("</tr>\n");							
			}
			
			htmlPageBuilder.append("</tbody>\n");			
		}
		
		htmlPageBuilder.append(HTML_END);
				
		return htmlPageBuilder.toString();	
	}
	
	public static String instanceAsHtml(boolean reset) {		
		return asHtml(Json.parse(instance(reset)));
	}

}
