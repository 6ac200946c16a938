/*
 * Play global settings that send uncaught errors to DefaultExceptionHandler. When JMonitor is
 * enabled, each action is wrapped so that a per-method timer and a shared "Api: all" timer run
 * from the start of the call until its result is ready.
 */
package dna.play.util.settings;

import dna.play.util.recover.DefaultExceptionHandler;

import java.lang.reflect.Method;

import jmonitor.JMonitor;
import jmonitor.JMonitorFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.GlobalSettings;
import play.libs.F;
import play.mvc.Action;
import play.mvc.Http;
import play.mvc.Result;
import play.mvc.Results.AsyncResult;

public class BaseGlobal extends GlobalSettings {
	private static final Logger logger = LoggerFactory.getLogger(BaseGlobal.class);
	@Override
	public Result onError(Http.RequestHeader requestHeader, Throwable throwable) {
		return DefaultExceptionHandler.handle(throwable);
	}

	@SuppressWarnings("deprecation")
	@Override
	public Action onRequest(Http.Request request, Method actionMethod) {
		final Action target = super.onRequest(request, actionMethod);
		if(JMonitorFactory.isEnabled()){
			// For a method get declared in class Users, the label is "Api: Users.get".
			final String label = "Api: " + actionMethod.getDeclaringClass().getSimpleName() + "." + actionMethod.getName();
			Action wrapper = new Action.Simple() {
				@Override
				public Result call(Http.Context ctx) throws Throwable {
					final JMonitor monitor = JMonitorFactory.start(label);
					final JMonitor allMonitor = JMonitorFactory.start("Api: all");
					// Play assigns the next action in the chain to this wrapper, so the wrapper
					// hands it to the target to keep that chain intact.
					target.delegate = this.delegate;
					final Result result;
					try {
						result = target.call(ctx);
					} catch (Throwable throwable) {
						monitor.stop();
						allMonitor.stop();
						throw throwable;
					}
					// An AsyncResult is returned before its work finishes, so the timers stop in
					// the transform callback instead of stopping here.
					if(result instanceof AsyncResult) {
						AsyncResult asyncResult = (AsyncResult)result;
						// stop the monitors only once the async result has completed
						return asyncResult.transform(new F.Function<Result, Result>() {
							@Override
							public Result apply(Result transformedResult) throws Throwable {
								monitor.stop();
								allMonitor.stop();
								return transformedResult;
							}
						});
					} else {
						monitor.stop();
						allMonitor.stop();
						return result;
					}

				}
			};
			return wrapper;
		}else{
			return target;
		}
	}
}
