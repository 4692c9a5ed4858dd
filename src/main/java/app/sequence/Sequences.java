/*
 * Factory helpers building sequences from an iterator or from a seed.
 */
package app.sequence;

import app.value.ValueProvider;

import app.calls.CallUtils;

import app.function.NextFunction;

import java.util.Iterator;

import app.collection.IteratorSequenceWrapper;

public abstract class Sequences extends CallUtils {
    public static Sequence asSequence(Iterator iterator) {
        CallUtils.checkParameterNotNull(iterator, "<this>");
        IteratorSequenceWrapper wrapper = new IteratorSequenceWrapper(1, iterator);
        Sequence sequence = wrapper;
        if (sequence instanceof ConstrainedSequence) {
            return sequence;
        }
        return new ConstrainedSequence(wrapper);
    }

    public static Sequence generateSequence(Object seed, NextFunction nextFunction) {
        // A null seed gives the empty sequence; otherwise the seed sits in a ValueProvider and the
        // two-argument constructor picks kind 2, so TransformingIterator drives iteration.
        return seed == null ? EmptySequence.INSTANCE : new TransformingSequence(new ValueProvider(6, seed), nextFunction);
    }
}
