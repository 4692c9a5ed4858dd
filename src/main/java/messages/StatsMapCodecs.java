package messages;

import com.google.protobuf.MapEntryLite;
import com.google.protobuf.WireFormat;

/**
 * Holds the one entry codec shared by StatsMap's write, size and parse code.
 */
public abstract class StatsMapCodecs {
    // map entry codec: uint64 key, Stats message value
    public static final MapEntryLite<Long, Stats> entryCodec;

    static {
        entryCodec = MapEntryLite.newDefaultInstance(WireFormat.FieldType.UINT64, 0L, WireFormat.FieldType.MESSAGE, Stats.defaultInstance);
    }
}
