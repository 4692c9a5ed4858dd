package messages;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Builder returned by Stats.toBuilder(), seeded with Stats.defaultInstance.
 */
public final class StatsBuilder extends GeneratedMessageLite.Builder<Stats, StatsBuilder> {
    public StatsBuilder(Stats message) {
        super(message);
    }
}
