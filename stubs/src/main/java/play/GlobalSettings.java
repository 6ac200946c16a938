// Stand-in for Play Framework 2.1's play.GlobalSettings: only the members this library calls.
package play;

import java.lang.reflect.Method;

import play.mvc.Action;
import play.mvc.Http;
import play.mvc.Result;

public class GlobalSettings {

	/**
	 * The action that wraps every call of actionMethod; the server sets its delegate to the chain.
	 */
	public Action onRequest(Http.Request request, Method actionMethod) {
		return new Action.Simple() {
			@Override
			public Result call(Http.Context ctx) throws Throwable {
				return delegate.call(ctx);
			}
		};
	}

	/**
	 * Null lets the server answer a plain 500.
	 */
	public Result onError(Http.RequestHeader request, Throwable t) {
		return null;
	}
}
