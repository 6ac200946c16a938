/*
 * Controller base that reads parameters from the form-encoded request body, caching the parsed map
 * in the context arguments, and returns values stored there under "token" and "locale".
 */
package dna.play.util.controller;

import dna.play.util.jmonitor.JMonitorUtil;

import exceptions.MissingParameterException;

import identity.Token;

import java.util.Map;

import play.mvc.Controller;
import play.mvc.Http;
import play.mvc.Result;

public class BaseController extends Controller {
	
	public static final String TOKEN = "token";
	public static final String LOCALE = "locale";
	
	public static final String REQUEST_BODY = "requestBody";
	
	/**
	 * An empty first value counts as missing, so both absent and blank parameters throw
	 * MissingParameterException.
	 */
	public static String getRequiredParameter(String paramName) {
		
		String[] params = getRequestParameters(request()).get(paramName);
		if (params != null && params.length > 0) {
			if (params[0].isEmpty()) {
				throw new MissingParameterException("Missing parameter", paramName, null);
			} else {
				return params[0];
			}
		} else {
			throw new MissingParameterException("Missing parameter", paramName, null);
		}
	}
	
	/**
	 * Same lookup as getRequiredParameter, but an absent or empty value gives null.
	 */
	public static String getParameter(String paramName) {
		
		String[] params = getRequestParameters(request()).get(paramName);
		if (params != null && params.length > 0) {
			if (params[0].isEmpty()) {
				return null;
			} else {
				return params[0];
			}
		} else {
			return null;
		}
	}
	
	public static Token getToken() {
		Token token = null;
		if(ctx().args.containsKey(TOKEN)) {
			token = (Token)ctx().args.get(TOKEN);
		}
		return token;		
	}	

	public static String getLocale() {
		String locale = null;
		if(ctx().args.containsKey(LOCALE)) {
			locale = (String)ctx().args.get(LOCALE);
		}
		return locale;		
	}
	
	/**
	 * A cached map is reused; a null or empty one is read again from the body and stored. Null
	 * from asFormUrlEncoded, as for a body that is not form-encoded, is stored and then raises
	 * MissingParameterException, so query-string parameters are never consulted.
	 */
	private static Map<String, String[]> getRequestParameters(Http.Request request) {
		Map<String, String[]> params = getRequestBody();
		if(params == null || params.isEmpty()) {
			params = request.body().asFormUrlEncoded();
			storeRequestBody(params);
			if(params == null) {
				throw new MissingParameterException("Missing request content type", "contentType", null);				
			}
		}
		
		return params;
	}
	
	@SuppressWarnings("unchecked")
	private static Map<String, String[]> getRequestBody() {
		Map<String, String[]> reqBody = null;
		if(ctx().args.containsKey(REQUEST_BODY)) {
			reqBody = (Map<String, String[]>)ctx().args.get(REQUEST_BODY);
		}
		return reqBody;
	}
	
	private static void storeRequestBody(Map<String, String[]> reqBody) {
		ctx().args.put(REQUEST_BODY, reqBody);
	}
	
	/**
	 * Serves the monitor table as an HTML page; reset clears the counters first.
	 */
	public static Result jMonitorInstance(boolean reset) {
		return ok(JMonitorUtil.instanceAsHtml(reset)).as("text/html");
	}
	
}
