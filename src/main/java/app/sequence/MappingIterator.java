/*
 * Lazily applies the owning TransformingSequence's transform to each source item as next is
 * called. hasNext only asks the source, so a transform failure surfaces from next, and remove
 * always throws.
 */
package app.sequence;

import java.util.Iterator;

import app.markers.KMarkerIterator;

public final class MappingIterator implements Iterator, KMarkerIterator {
    public final TransformingSequence owner;
    public final Iterator iterator;

    public MappingIterator(TransformingSequence owner) {
        this.owner = owner;
        this.iterator = ((Sequence) owner.source).iterator();
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override // java.util.Iterator
    public final Object next() {
        return this.owner.transform.test(this.iterator.next());
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
