// Stand-in for Play Framework 2.1's play.api.PlayException: the wrapper of a failure that the
// server hands to GlobalSettings.onError.
package play.api;

public class PlayException extends RuntimeException {

	public PlayException(String title, Throwable cause) {
		super(title, cause);
	}
}
