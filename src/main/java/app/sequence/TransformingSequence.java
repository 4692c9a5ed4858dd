/*
 * Sequence whose iteration strategy is chosen by kind: 0 takes source items while transform
 * returns true, 1 maps each source item through transform, and any other value uses
 * TransformingIterator, which the seed constructor selects with kind 2.
 */
package app.sequence;

import app.value.ValueProvider;

import app.fontprovider.Predicate;

import app.function.NextFunction;

import java.util.Iterator;

public final class TransformingSequence implements Sequence {
    public final int kind;
    public final Object source;
    public final Predicate transform;

    public TransformingSequence(ValueProvider source, NextFunction transform) {
        this.kind = 2;
        this.source = source;
        this.transform = transform;
    }

    @Override // app.sequence.Sequence
    public final Iterator iterator() {
        switch (this.kind) {
            case 0:
                return new FilteringIterator(this);
            case 1:
                return new MappingIterator(this);
            default:
                return new TransformingIterator(this);
        }
    }

    public TransformingSequence(Sequence source, Predicate transform, int kind) {
        this.kind = kind;
        // Both branches store the same fields, so kind alone changes behaviour.
        if (kind != 1) {
            this.source = source;
            this.transform = transform;
            return;
        }
        this.source = source;
        this.transform = transform;
    }
}
