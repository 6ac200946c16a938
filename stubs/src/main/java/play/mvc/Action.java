// Stand-in for Play Framework 2.1's play.mvc.Action: one link of a request's action chain.
package play.mvc;

public abstract class Action<T> extends Results {

	/** The annotation that added this action, or null. */
	public T configuration;

	/** The next action of the chain. */
	public Action<?> delegate;

	public abstract Result call(Http.Context ctx) throws Throwable;

	public static abstract class Simple extends Action<Void> {
	}
}
