/*
 * Static helpers that return the first value of a named request parameter or header, or null when
 * there is none.
 */
package dna.play.util;

import java.util.Map;

import play.mvc.Http;

public final class RequestHelper {

	private RequestHelper() {
	}
	
	/**
	 * GET and DELETE read the query string; other methods read the form-encoded body, where any
	 * exception leaves param null so null is returned.
	 */
	public static String parseParameter(String paramName, Http.Request request) {
		String[] param = null;
		
		if ("GET".equalsIgnoreCase(request.method()) || "DELETE".equalsIgnoreCase(request.method())) {
			param = request.queryString().get(paramName);
		} else {
			try {
				param = request.body().asFormUrlEncoded().get(paramName);
			} catch (Exception e) {
			}
		}
		if (param != null && param.length > 0) {
			return param[0];
		} else {
			return null;
		}
	}

	public static String parseHeader(String headerName, Http.Request request) {
		return request.getHeader(headerName);
	}

	/**
	 * Tries the exact name, then lowercase, then uppercase; a later hit overwrites an earlier one,
	 * so "ACCEPT-LANGUAGE" beats "accept-language".
	 */
	public static String parseHeader(String headerName, Map<String, String[]> headers) {
		String[] header = null;
		if (headers.containsKey(headerName)) {
			header = headers.get(headerName);
		}
		headerName = headerName.toLowerCase();
		if (headers.containsKey(headerName)) {
			header = headers.get(headerName);
		}
		headerName = headerName.toUpperCase();
		if (headers.containsKey(headerName)) {
			header = headers.get(headerName);
		}
		if (header != null && header.length > 0) {
			return header[0];
		} else {
			return null;
		}
	}
}
