/*
 * A static-only helper whose one method writes a failure at error level with its stack trace,
 * after its description and account id.
 */
package audit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records failures in the logger "audit".
 */
public final class Audit {

	private static final Logger logger = LoggerFactory.getLogger("audit");

	private Audit() {
	}

	public static void error(Throwable t, String description, String accountId) {
		logger.error("description : " + description + " accountId : " + accountId, t);
	}
}
