package exceptions;

/**
 * A required parameter is absent or empty: HTTP 400, reason code 902.
 */
public class MissingParameterException extends ServiceException {

	public MissingParameterException(String message, String paramName, String accountId) {
		super(message, 400, 902, "Missing parameter: " + paramName, accountId);
	}
}
