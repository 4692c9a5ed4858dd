/*
 * Shared sequence with no items; iterator always returns EmptyIterators.EMPTY.
 */
package app.sequence;

import java.util.Iterator;

import app.collection.EmptyIterators;

public final class EmptySequence implements Sequence {
    public static final EmptySequence INSTANCE = new EmptySequence();

    @Override // app.sequence.Sequence
    public final Iterator iterator() {
        return EmptyIterators.EMPTY;
    }
}
