/*
 * Holds a map from unsigned 64-bit keys to Stats records and converts it to and from the protobuf
 * wire format, with each entry carried as its own field-1 record. StatsMapCodecs.entryCodec does
 * the per-entry encoding, sizing and parsing. Keys are held as Java Long, so a key above
 * Long.MAX_VALUE appears negative. entries starts on the shared empty map and is swapped for a
 * private mutable copy before the first insert, either while parsing or through mutableEntries,
 * which StatsMapBuilder uses. MAKE_IMMUTABLE freezes the map, so later writes copy it again.
 */
package messages;

import java.io.IOException;
import java.util.Map;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.Parser;

public final class StatsMap extends GeneratedMessageLite<StatsMap, StatsMapBuilder> {
    public static final StatsMap defaultInstance;
    /**
     * Filled once in GET_PARSER. volatile publishes the finished parser to other threads.
     */
    public static volatile Parser<StatsMap> parser;

    static {
        defaultInstance = new StatsMap();
        defaultInstance.makeImmutable();
    }

    // field 1, map<uint64, Stats>
    public MapFieldLite<Long, Stats> entries;

    public StatsMap() {
        // Starts on the shared empty map. Parsing copies it before the first insert.
        entries = MapFieldLite.emptyMapField();
    }

    /**
     * Package-private. Returns entries ready for writing, copying the shared or frozen map first
     * when needed. StatsMapBuilder calls it after copyOnWrite.
     */
    MapFieldLite<Long, Stats> mutableEntries() {
        if (!entries.isMutable()) {
            entries = entries.mutableCopy();
        }
        return entries;
    }

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        // One field-1 record per entry, in the map's iteration order. An empty map writes nothing.
        for (Map.Entry<Long, Stats> entry : entries.entrySet()) {
            MapEntryLite<Long, Stats> codec = StatsMapCodecs.entryCodec;
            Long key = entry.getKey();
            Stats value = entry.getValue();
            // Each entry is written as a nested record holding its key and Stats value, in the
            // standard protobuf map layout.
            codec.serializeTo(output, 1, key, value);
        }
    }

    @Override
    public final int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        for (Map.Entry<Long, Stats> entry : entries.entrySet()) {
            MapEntryLite<Long, Stats> codec = StatsMapCodecs.entryCodec;
            Long key = entry.getKey();
            Stats value = entry.getValue();
            // computeMessageSize includes the field-1 key and the entry's length prefix, so the
            // total matches what writeTo writes.
            size += codec.computeMessageSize(1, key, value);
        }
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg1, Object arg2) {
        if (method == null) {
            throw null;
        }
        switch (method) {
            case IS_INITIALIZED:
                return defaultInstance;
            case VISIT:
                {
                    Visitor visitor = (Visitor) arg1;
                    StatsMap other = (StatsMap) arg2;
                    // visitMap merges other's entries with this map through the visitor, and the
                    // returned map replaces entries.
                    entries = visitor.visitMap(entries, other.entries);
                    return this;
                }
            case MERGE_FROM_STREAM:
                {
                    CodedInputStream input = (CodedInputStream) arg1;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg2;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 10:
                                    {
                                        // A map whose mutable flag is false is copied before inserting,
                                        // so a shared map is never written to.
                                        if (!entries.isMutable()) {
                                            entries = entries.mutableCopy();
                                        }
                                        // Reads one length-delimited entry and puts its key and
                                        // Stats value into entries. A key or value missing from
                                        // the record takes the codec defaults, 0 and
                                        // Stats.defaultInstance.
                                        StatsMapCodecs.entryCodec.parseInto(
                                                entries,
                                                input,
                                                extensionRegistry);
                                        break;
                                    }
                                default:
                                    {
                                        if (!input.skipField(tag)) done = true;
                                        break;
                                    }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Both failure paths surface as RuntimeException. An IOException is
                            // first wrapped in InvalidProtocolBufferException, keeping its message.
                            throw new RuntimeException(e);
                        } catch (IOException e) {
                            throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()));
                        }
                    }
                    return defaultInstance;
                }
            case MAKE_IMMUTABLE:
                // Freezing entries makes any later parse copy the map before inserting.
                entries.makeImmutable();
                return null;
            case NEW_MUTABLE_INSTANCE:
                return new StatsMap();
            case NEW_BUILDER:
                // The builder starts from defaultInstance, and its methods copy before writing.
                return new StatsMapBuilder(defaultInstance);
            case GET_DEFAULT_INSTANCE:
                return defaultInstance;
            case GET_PARSER:
                {
                    // Lazy, once-only parser creation. The outer check skips the lock after the
                    // first call.
                    if (parser == null) {
                        synchronized (StatsMap.class) {
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser<StatsMap>(defaultInstance);
                            }
                        }
                    }
                    return parser;
                }
        }
        throw new UnsupportedOperationException();
    }
}
