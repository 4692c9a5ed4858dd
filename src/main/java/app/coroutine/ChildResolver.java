/*
 * Abstract pair of hooks taking a SlotOwner: a boolean test, and a lookup that returns a Resumable
 * array.
 */
package app.coroutine;

import app.calls2.Resumable;

public abstract class ChildResolver
{
    public abstract boolean matches(final SlotOwner owner);
    
    public abstract Resumable[] findChildren(final SlotOwner owner);
}
