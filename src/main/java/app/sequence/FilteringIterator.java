/*
 * Lazy iterator for two sequence kinds, fixed by the constructor through mode. Mode 0 skips source
 * items until the FilteringSequence predicate result equals sendWhen; mode 1 yields source items
 * while the TransformingSequence transform returns true and ends at the first false. The state
 * field tracks lookahead: -1 means not looked yet, 1 means nextItem holds an item, 0 means
 * finished. next hands out nextItem and resets state to -1, so repeated hasNext calls never
 * consume extra source items, and once state is 0 it stays 0.
 */
package app.sequence;

import java.util.Iterator;
import java.util.NoSuchElementException;

import app.markers.KMarkerIterator;

public final class FilteringIterator implements Iterator, KMarkerIterator {
    public Object nextItem;
    // 0: filters a FilteringSequence, 1: takes items of a TransformingSequence while they match
    public final int mode;
    public final Sequence sequence;
    public final Iterator iterator;
    public int state;

    public FilteringIterator(FilteringSequence owner) {
        this.mode = 0;
        this.sequence = owner;
        this.iterator = owner.sequence.iterator();
        this.state = -1;
    }

    /**
     * Pulls source items until one matches or the source runs out. With sendWhen false and the
     * is-null predicate, source a, null, b yields a then b, because null tests true.
     */
    public final void findMatching() {
        int nextState;
        while (true) {
            Iterator it = this.iterator;
            if (!it.hasNext()) {
                nextState = 0;
                break;
            }
            Object next = it.next();
            Sequence seq = this.sequence;
            if (((Boolean) ((FilteringSequence) seq).predicate.test(next)).booleanValue() == ((FilteringSequence) seq).sendWhen) {
                this.nextItem = next;
                nextState = 1;
                break;
            }
        }
        this.state = nextState;
    }

    /**
     * Examines exactly one source item; a false result ends the iteration even if later items
     * would pass, and the failing item is consumed and dropped.
     */
    public final void findTruthy() {
        int nextState;
        Iterator it = this.iterator;
        if (!it.hasNext()) {
            nextState = 0;
        } else {
            Object next = it.next();
            if (((Boolean) ((TransformingSequence) this.sequence).transform.test(next)).booleanValue()) {
                nextState = 1;
                this.nextItem = next;
            } else {
                nextState = 0;
            }
        }
        this.state = nextState;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        int which = this.mode;
        boolean hasNext = false;
        switch (which) {
            case 0:
                if (this.state == -1) {
                    findMatching();
                }
                if (this.state == 1) {
                    hasNext = true;
                }
                return hasNext;
            default:
                if (this.state == -1) {
                    findTruthy();
                }
                if (this.state == 1) {
                    hasNext = true;
                }
                return hasNext;
        }
    }

    @Override // java.util.Iterator
    public final Object next() {
        switch (this.mode) {
            case 0:
                if (this.state == -1) {
                    findMatching();
                }
                if (this.state == 0) {
                    throw new NoSuchElementException();
                }
                Object ret = this.nextItem;
                this.nextItem = null;
                this.state = -1;
                return ret;
            default:
                if (this.state == -1) {
                    findTruthy();
                }
                if (this.state == 0) {
                    throw new NoSuchElementException();
                }
                Object ret2 = this.nextItem;
                this.nextItem = null;
                this.state = -1;
                return ret2;
        }
    }

    @Override // java.util.Iterator
    public final void remove() {
        switch (this.mode) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    public FilteringIterator(TransformingSequence owner) {
        this.mode = 1;
        this.sequence = owner;
        // owner.source must be a Sequence here, or the cast throws ClassCastException.
        this.iterator = ((Sequence) owner.source).iterator();
        this.state = -1;
    }
}
