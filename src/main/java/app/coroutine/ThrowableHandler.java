/*
 * ScopedJob whose onChildFailure passes the child's Throwable to cancelWith and returns whatever
 * that call returns.
 */
package app.coroutine;

import scope.ScopedJob;

import app.calls2.ExecutionContext;
import app.calls2.Resumable;

public final class ThrowableHandler extends ScopedJob
{
    @Override
    public final boolean onChildFailure(final Throwable t) {
        return this.cancelWith(t);
    }
    
    public ThrowableHandler(final Resumable resumable, final ExecutionContext executionContext) {
        super(resumable, executionContext);
    }
}
