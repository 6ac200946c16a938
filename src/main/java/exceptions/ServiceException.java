package exceptions;

/**
 * A failure that chooses its own answer: the HTTP status, and the reason code and description of
 * the JSON error response.
 */
public class ServiceException extends RuntimeException {

	private final int defaultHttpStatusCode;
	private final int reasonCode;
	private final String description;
	private final String accountId;

	public ServiceException(String message, int defaultHttpStatusCode, int reasonCode, String description,
			String accountId) {
		super(message);
		this.defaultHttpStatusCode = defaultHttpStatusCode;
		this.reasonCode = reasonCode;
		this.description = description;
		this.accountId = accountId;
	}

	public int getDefaultHttpStatusCode() {
		return defaultHttpStatusCode;
	}

	public int getReasonCode() {
		return reasonCode;
	}

	public String getDescription() {
		return description;
	}

	public String getAccountId() {
		return accountId;
	}
}
