package app.coroutine;

import app.calls2.Resumable;
import app.ui.ActionDispatcher;

/**
 Shared marker values and a reusable empty array.
 */
public abstract class Sentinels {

    /**
     Reusable empty array.
     */
    public static final Resumable[] emptyItems = new Resumable[0];
    
    /**
     Marker standing for a null value.
     */
    public static final ActionDispatcher nullSentinel = new ActionDispatcher(5, "NULL");
    
    /**
     Marker for a not yet initialized value.
     */
    public static final ActionDispatcher uninitializedSentinel = new ActionDispatcher(5, "UNINITIALIZED");
}
