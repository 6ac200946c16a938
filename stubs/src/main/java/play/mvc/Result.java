// Stand-in for Play Framework 2.1's play.mvc.Result: what an action answers, a Results.Status
// or a Results.AsyncResult.
package play.mvc;

public interface Result {
}
