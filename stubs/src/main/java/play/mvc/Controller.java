// Stand-in for Play Framework 2.1's play.mvc.Controller: the current request's context.
package play.mvc;

public abstract class Controller extends Results {

	public static Http.Context ctx() {
		return Http.Context.current();
	}

	public static Http.Request request() {
		return ctx().request();
	}
}
