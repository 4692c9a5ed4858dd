/*
 * Holds an optional nested StatsMap and a repeated list of strings, and converts them to and from
 * the protobuf wire format. A null stats means field 1 is absent, but getStats hides that by
 * returning StatsMap.defaultInstance. tags starts on the shared empty list and is swapped for a
 * private mutable copy before the first add, whether from parsing or from
 * SnapshotBuilder.addAllTags. MAKE_IMMUTABLE freezes tags, so any later add copies again. writeTo
 * and getSerializedSize share field order and skip rules, and the size is cached after the first
 * call.
 */
package messages;

import java.io.IOException;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal.ProtobufList;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

public final class Snapshot extends GeneratedMessageLite<Snapshot, SnapshotBuilder> {
    public static final Snapshot defaultInstance;
    /**
     * Filled once in GET_PARSER. volatile publishes the finished parser to other threads.
     */
    public static volatile Parser<Snapshot> parser;

    static {
        defaultInstance = new Snapshot();
        defaultInstance.makeImmutable();
    }

    // field 1
    public StatsMap stats;

    // field 2, repeated
    public ProtobufList<String> tags;

    /**
     * stats is left null, meaning absent. tags begins on the shared empty list, which is not
     * modifiable, so the first add copies it.
     */
    public Snapshot() {
        tags = emptyProtobufList();
    }

    /**
     * Never returns null. An absent stats reads as the empty default map, so callers cannot tell
     * absent from empty through this getter.
     */
    public final StatsMap getStats() {
        return stats == null ? StatsMap.defaultInstance : stats;
    }

    /**
     * Package-private, called by SnapshotBuilder after copyOnWrite. Values are appended in
     * iteration order, and duplicates are kept.
     */
    void addAllTags(Iterable<String> values) {
        if (!tags.isModifiable()) {
            tags = mutableCopy(tags);
        }
        addAll(values, tags);
    }

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        // Only null is skipped. A set but empty StatsMap still counts in getSerializedSize for its key and length
        // prefix.
        if (stats != null) {
            output.writeMessage(1, getStats());
        }
        // One record per element under key 18, in list order. An empty list writes nothing.
        for (int i = 0; i < tags.size(); i++) {
            String item = tags.get(i);
            output.writeString(2, item);
        }
    }

    @Override
    public final int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (stats != null) {
            // Key byte, then the nested size as a varint length prefix, then the nested bytes. For
            // example, an empty StatsMap gives 1 + 1 + 0 = 2. The second getSerializedSize call
            // reads the nested cached value.
            size += CodedOutputStream.computeTagSize(1)
                    + CodedOutputStream.computeUInt32SizeNoTag(getStats().getSerializedSize())
                    + getStats().getSerializedSize();
        }
        {
            ProtobufList<String> protoList = this.tags;
            int list = 0;
            for (int i = 0; i < protoList.size(); i++) {
                String value = protoList.get(i);
                list += CodedOutputStream.computeStringSizeNoTag(value);
            }
            size += list;
            // Field 2's key fits in one byte, so each element adds 1 on top of its string size.
            // Example: tags ["ab", ""] gives (3 + 1) + (1 + 1) = 6.
            size += protoList.size() * 1;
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
                    Snapshot other = (Snapshot) arg2;
                    // stats is merged through visitor.visitMessage, while tags goes through visitor.visitList.
                    stats = (StatsMap) visitor.visitMessage(stats, other.stats);
                    tags = visitor.visitList(tags, other.tags);
                    return this;
                }
            case MERGE_FROM_STREAM:
                {
                    CodedInputStream input = (CodedInputStream) arg1;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg2;
                    boolean done = false;
                    while (!done) {
                        try {
                            // 10 is the nested field 1 and 18 a tag string, both length-delimited.
                            // Unmatched tags go to input.skipField, and a false result ends the loop.
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 10:
                                    {
                                        // subBuilder is non-null only when an earlier field-1
                                        // record has already been read. Two such records in one
                                        // stream therefore combine rather than the later one
                                        // replacing the earlier.
                                        StatsMapBuilder subBuilder = null;
                                        if (stats != null) {
                                            subBuilder = stats.toBuilder();
                                        }
                                        // The nested message is read with StatsMap's own parser,
                                        // obtained through getParserForType().
                                        stats = (StatsMap) input.readMessage(StatsMap.defaultInstance.getParserForType(), extensionRegistry);
                                        if (subBuilder != null) {
                                            // merge the newly read message into the existing one
                                            subBuilder.mergeFrom(stats);
                                            stats = subBuilder.buildPartial();
                                        }
                                        break;
                                    }
                                case 18:
                                    {
                                        String s = input.readStringRequireUtf8();
                                        // A list whose modifiable flag is false is copied before the add,
                                        // so a shared list is never appended to.
                                        if (!tags.isModifiable()) {
                                            tags = mutableCopy(tags);
                                        }
                                        tags.add(s);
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
                // Freezing tags makes the next add, from parsing or addAllTags, copy the list
                // first.
                tags.makeImmutable();
                return null;
            case NEW_MUTABLE_INSTANCE:
                return new Snapshot();
            case NEW_BUILDER:
                // The builder starts from defaultInstance, and its methods copy before writing.
                return new SnapshotBuilder(defaultInstance);
            case GET_DEFAULT_INSTANCE:
                return defaultInstance;
            case GET_PARSER:
                {
                    // Lazy, once-only parser creation. The outer check skips the lock after the
                    // first call.
                    if (parser == null) {
                        synchronized (Snapshot.class) {
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser<Snapshot>(defaultInstance);
                            }
                        }
                    }
                    return parser;
                }
        }
        throw new UnsupportedOperationException();
    }
}
