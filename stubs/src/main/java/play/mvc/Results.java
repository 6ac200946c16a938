// Stand-in for Play Framework 2.1's play.mvc.Results: the results that this library and its
// applications answer.
package play.mvc;

import java.util.concurrent.CompletionException;
import java.util.concurrent.CompletionStage;

import org.codehaus.jackson.JsonNode;

import play.libs.F;

public class Results {

	public static Status status(int status, JsonNode content) {
		return new Status(status, content.toString(), "application/json; charset=utf-8");
	}

	public static Status ok(String content) {
		return new Status(200, content, "text/plain; charset=utf-8");
	}

	public static Status forbidden(String content) {
		return new Status(403, content, "text/plain; charset=utf-8");
	}

	public static class Status implements Result {
		public final int status;
		public final String body;
		public String contentType;

		public Status(int status, String body, String contentType) {
			this.status = status;
			this.body = body;
			this.contentType = contentType;
		}

		public Status as(String contentType) {
			this.contentType = contentType;
			return this;
		}
	}

	/**
	 * A result that completes later; the server waits for it.
	 */
	public static class AsyncResult implements Result {
		/**
		 * This stub holds a CompletionStage, whereas Play 2.1's AsyncResult wraps an F.Promise of
		 * the result.
		 */
		public final CompletionStage<Result> result;

		public AsyncResult(CompletionStage<Result> result) {
			this.result = result;
		}

		public AsyncResult transform(final F.Function<Result, Result> f) {
			return new AsyncResult(result.thenApply(r -> {
				try {
					return f.apply(r);
				} catch (Throwable t) {
					throw new CompletionException(t);
				}
			}));
		}
	}
}
