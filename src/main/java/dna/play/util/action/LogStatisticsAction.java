/*
 * Measures wall-clock time around the wrapped action and logs the path and elapsed milliseconds at
 * debug level.
 */
package dna.play.util.action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.libs.F;
import play.mvc.Action;
import play.mvc.Http;
import play.mvc.Result;
import play.mvc.Results;

public class LogStatisticsAction extends Action<LogStatistics> {

	private static final Logger logger = LoggerFactory.getLogger(LogStatisticsAction.class);

	@Override
	public Result call(Http.Context ctx) throws Throwable {

		// Start time and path are captured before the call and held final so the async callback
		// can use them.
		final long startTime = System.currentTimeMillis();
		final String path = ctx.request().path();
		
		// An exception from the delegate propagates with nothing logged.
		Result result = this.delegate.call(ctx);

		// Async results are timed to completion of the result, sync ones to the return of the
		// delegate.
		if (result instanceof Results.AsyncResult) {
			Results.AsyncResult asyncResult = (Results.AsyncResult) result;
			return asyncResult.transform(new F.Function<Result, Result>() {
				public Result apply(Result a) throws Throwable {
					long endTime = System.currentTimeMillis();
					reportTime(path, startTime, endTime);
					return a;
				}
			});
		} else {
			long endTime = System.currentTimeMillis();
			reportTime(path, startTime, endTime);
			return result;
		}
	}

	private void reportTime(String path, long startTime, long endTime) {
		long dt = endTime - startTime;
		logger.debug("Path : " + path + " took " + dt + " millis.");
	}

}
