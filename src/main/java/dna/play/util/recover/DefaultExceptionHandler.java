/*
 * Turns any throwable into an HTTP Result whose body is a JSON ErrorResponse, auditing and logging
 * every case. A ServiceException supplies its own HTTP status, reason code, description and
 * account id. A null throwable, or any other type, becomes status 500 with reason code 901.
 */
package dna.play.util.recover;

import audit.Audit;

import exceptions.ServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.api.PlayException;
import play.libs.Json;
import play.mvc.Result;
import play.mvc.Results;

public final class DefaultExceptionHandler {
	
	private static final Logger logger = LoggerFactory.getLogger(DefaultExceptionHandler.class);
	
	private DefaultExceptionHandler() {
	}
	
	public static Result handle(Throwable t) {
		if (t == null) {
			System.err.println("Error: null Message : Unexpected internal error.");
			logger.error("Unexpected internal error.");
			Audit.error(new Exception("Unexpected internal error"), "Unexpected internal error.", null);
			ErrorResponse errorResponse = new ErrorResponse(901, "Service Exception");
			return Results.status(500, Json.toJson(errorResponse));
		} else {
			// Only one level of PlayException wrapping is removed, so that a ServiceException
			// raised inside an action still gets its own status instead of the generic 500.
			if (t instanceof PlayException && t.getCause() != null) {
				t = t.getCause();
			}

			if (t instanceof ServiceException) {
				ServiceException serviceException = (ServiceException)t;
				// The exception's default status becomes the response status, so a value such as
				// 404 reaches the client unchanged.
				int errorCode = serviceException.getDefaultHttpStatusCode();
				String accountId = serviceException.getAccountId();
				ErrorResponse errorResponse = new ErrorResponse(serviceException.getReasonCode(), 
				serviceException.getDescription());
				Audit.error(t, serviceException.getDescription(), accountId);
				logger.error("DefaultExceptionHandler : handle(..) : return result with errorCode : " + errorCode + 
				" and errorResponse json : " + errorResponse.toString() + " accountId : " + accountId);
				return Results.status(errorCode, Json.toJson(errorResponse));
			} else {
				Audit.error(t, "Service Exception", null);
				logger.error("DefaultExceptionHandler : handle(..) : return result with errorCode : 500 message : Unexpected internal error.");
				ErrorResponse errorResponse = new ErrorResponse(901, "Service Exception");
				return Results.status(500, Json.toJson(errorResponse));
			}
		}
	}
}
