// Stand-in for Play Framework 2.1's play.libs.F: only the Function type.
package play.libs;

public class F {

	public interface Function<A, B> {
		B apply(A a) throws Throwable;
	}
}
