/*
 * Sets the nested stats message and appends tags on the Snapshot it holds, copying that message
 * before the first change.
 */
package messages;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Builder returned by Snapshot.toBuilder(), seeded with Snapshot.defaultInstance.
 */
public final class SnapshotBuilder extends GeneratedMessageLite.Builder<Snapshot, SnapshotBuilder> {
    public SnapshotBuilder(Snapshot message) {
        super(message);
    }

    /**
     * A null value makes field 1 absent again, since writeTo skips a null stats.
     */
    public SnapshotBuilder setStats(StatsMap value) {
        copyOnWrite();
        instance.stats = value;
        return this;
    }

    public SnapshotBuilder addAllTags(Iterable<String> values) {
        copyOnWrite();
        instance.addAllTags(values);
        return this;
    }
}
