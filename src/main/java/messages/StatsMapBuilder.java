/*
 * Adds and removes Stats entries by key on the StatsMap it holds, and gives a read-only view of
 * the current entries.
 */
package messages;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Builder returned by StatsMap.toBuilder(), seeded with StatsMap.defaultInstance.
 */
public final class StatsMapBuilder extends GeneratedMessageLite.Builder<StatsMap, StatsMapBuilder> {
    public StatsMapBuilder(StatsMap message) {
        super(message);
    }

    /**
     * The long key is boxed to Long. Putting a key that is already present replaces its value.
     */
    public StatsMapBuilder putEntries(long key, Stats value) {
        copyOnWrite();
        instance.mutableEntries().put(key, value);
        return this;
    }

    /**
     * Removing a key that is absent leaves the map unchanged.
     */
    public StatsMapBuilder removeEntries(long key) {
        copyOnWrite();
        instance.mutableEntries().remove(key);
        return this;
    }

    /**
     * Does not call copyOnWrite. The view wraps the instance's map as it stands, and any write
     * through it throws UnsupportedOperationException.
     */
    public java.util.Map<Long, Stats> getEntriesMap() {
        return java.util.Collections.unmodifiableMap(instance.entries);
    }
}
