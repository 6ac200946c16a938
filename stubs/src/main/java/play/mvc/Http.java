// Stand-in for Play Framework 2.1's play.mvc.Http: the request and its context.
package play.mvc;

import java.util.HashMap;
import java.util.Map;

public class Http {

	public static class Context {
		public static final ThreadLocal<Context> current = new ThreadLocal<Context>();

		public final Map<String, Object> args = new HashMap<String, Object>();
		private final Request request;

		public Context(Request request) {
			this.request = request;
		}

		public static Context current() {
			// With no context set, this stub returns null, whereas Play's Context.current throws a
			// RuntimeException.
			return current.get();
		}

		public Request request() {
			return request;
		}
	}

	public static class RequestHeader {
		private final String method, path, remoteAddress;
		private final Map<String, String[]> queryString, headers;

		public RequestHeader(String method, String path, String remoteAddress, Map<String, String[]> queryString,
				Map<String, String[]> headers) {
			this.method = method;
			this.path = path;
			this.remoteAddress = remoteAddress;
			this.queryString = queryString;
			this.headers = headers;
		}

		public String method() {
			return method;
		}

		public String path() {
			return path;
		}

		public String remoteAddress() {
			return remoteAddress;
		}

		public Map<String, String[]> queryString() {
			return queryString;
		}

		/**
		 * The first value of the header, whatever the case of its name, or null.
		 */
		public String getHeader(String name) {
			for (Map.Entry<String, String[]> header : headers.entrySet()) {
				if (header.getKey().equalsIgnoreCase(name) && header.getValue().length > 0) {
					return header.getValue()[0];
				}
			}
			return null;
		}
	}

	public static class Request extends RequestHeader {
		private final RequestBody body;

		/**
		 * form: the application/x-www-form-urlencoded body, or null for any other body.
		 */
		public Request(String method, String path, String remoteAddress, Map<String, String[]> queryString,
				Map<String, String[]> headers, Map<String, String[]> form) {
			super(method, path, remoteAddress, queryString, headers);
			this.body = new RequestBody(form);
		}

		public RequestBody body() {
			return body;
		}
	}

	public static class RequestBody {
		private final Map<String, String[]> form;

		public RequestBody(Map<String, String[]> form) {
			this.form = form;
		}

		public Map<String, String[]> asFormUrlEncoded() {
			return form;
		}
	}
}
