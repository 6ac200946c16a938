/*
 * Akka Recover adapter that passes a failed Future<Result>'s throwable to DefaultExceptionHandler;
 * the private constructor leaves the static instance as the only one.
 */
package dna.play.util.recover;

import akka.dispatch.Recover;

import play.mvc.Result;

public final class DefaultRecover extends Recover<Result>{
    @Override
    public Result recover(Throwable throwable) throws Throwable {
        return DefaultExceptionHandler.handle(throwable);
    }

    private DefaultRecover() {}
    
    public static DefaultRecover instance = new DefaultRecover();
}
