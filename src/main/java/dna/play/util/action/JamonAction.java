/*
 * Wraps an action in a JMonitor timing named by the annotation's label, stopping the monitor once
 * the result is ready.
 */
package dna.play.util.action;

import jmonitor.JMonitor;
import jmonitor.JMonitorFactory;

import play.libs.F;
import play.mvc.Action;
import play.mvc.Http;
import play.mvc.Result;
import play.mvc.Results;

public class JamonAction extends Action<Jamon> {

	@Override
	public Result call(Http.Context ctx) throws Throwable {
		String label = this.configuration.label();

		final JMonitor monitor = JMonitorFactory.start(label);

		Result result;
		try {
			result = this.delegate.call(ctx);
		} catch (Throwable throwable) {
			monitor.stop();
			throw throwable;
		}

		// For an async result the monitor stops when that result completes, not when this method
		// returns.
		if (result instanceof Results.AsyncResult) {
			Results.AsyncResult asyncResult = (Results.AsyncResult) result;
			return asyncResult.transform(new F.Function<Result, Result>() {
				public Result apply(Result a) throws Throwable {
					monitor.stop();
					return a;
				}
			});
		} else {
			monitor.stop();
			return result;
		}
	}

}
