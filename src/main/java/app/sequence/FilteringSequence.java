/*
 * Wraps a TransformingSequence and lazily keeps only its non-null items: the constructor fixes the
 * is-null predicate with sendWhen false, and FilteringIterator keeps items whose test result
 * equals sendWhen.
 */
package app.sequence;

import app.fontprovider.Predicate;

import java.util.Iterator;

public final class FilteringSequence implements Sequence {
    public final Sequence sequence;
    public final boolean sendWhen;
    public final Predicate predicate;

    public FilteringSequence(TransformingSequence sequence) {
        IsNullPredicate nullPredicate = IsNullPredicate.IS_NULL;
        this.sequence = sequence;
        this.sendWhen = false;
        this.predicate = nullPredicate;
    }

    @Override // app.sequence.Sequence
    public final Iterator iterator() {
        return new FilteringIterator(this);
    }
}
