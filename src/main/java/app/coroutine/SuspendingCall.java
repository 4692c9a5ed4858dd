/*
 * Continuation frame for CollectingFlow.collect: proceed stores the value it is resumed with, then
 * calls collect again and passes this frame.
 */
package app.coroutine;

import app.calls2.Resumable;
import frames.SuspendFrame;

public final class SuspendingCall extends SuspendFrame
{
    public Object result;
    public int label;
    public final CollectingFlow owner;
    
    @Override
    public final Object proceed(final Object result) {
        this.result = result;
        // OR with Integer.MIN_VALUE sets only the sign bit and keeps the lower label bits.
        this.label |= Integer.MIN_VALUE;
        return this.owner.collect(null, this);
    }
    
    public SuspendingCall(final CollectingFlow owner, final Resumable resumable) {
        super(resumable);
        this.owner = owner;
    }
}
