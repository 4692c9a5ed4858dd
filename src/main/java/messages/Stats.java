/*
 * Holds one record of eight numeric fields and converts it to and from the protobuf wire format.
 * writeTo and getSerializedSize apply the same non-zero test in the same field order, and the size
 * is cached in memoizedSerializedSize after the first call. dynamicMethod answers the runtime's
 * requests: VISIT merges field by field, MERGE_FROM_STREAM reads until the end of input, and
 * GET_PARSER builds one parser and shares it. StatsMap keeps these records as map values through
 * StatsMapCodecs.
 */
package messages;

import java.io.IOException;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

/**
 * One number's entry, with two long fields (1 and 8) and six int fields (2 to 7). Every field equal to zero
 * is left out of both writeTo and getSerializedSize, so zero and absent look the same to a reader.
 */
public final class Stats extends GeneratedMessageLite<Stats, StatsBuilder> {
    /**
     * Record with every field zero. It serializes to zero bytes.
     */
    public static final Stats defaultInstance;
    /**
     * Set once in GET_PARSER. volatile lets other threads see the finished parser.
     */
    public static volatile Parser<Stats> parser;

    static {
        // Built once at class load and returned for IS_INITIALIZED and GET_DEFAULT_INSTANCE.
        // StatsMapCodecs also uses it as the entry value default.
        defaultInstance = new Stats();
        // No field holds a list or map, so the MAKE_IMMUTABLE case freezes nothing here.
        defaultInstance.makeImmutable();
    }

    // field 1
    public long timestamp;

    // field 2
    public int positiveCount;

    // field 3
    public int neutralCount;

    // field 4
    public int negativeCount;

    // field 5
    public int flags;

    // field 6
    public int titleIndex;

    // field 7
    public int descriptionIndex;

    // field 8
    public long number;

    /**
     * All eight fields start at Java's zero, which is also the value writeTo treats as absent.
     */
    public Stats() {
    }

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        // Longs use writeInt64 and ints use writeInt32. The matching size helpers in getSerializedSize must stay
        // paired with these.
        if (timestamp != 0L) {
            // Example: timestamp 300 is a two-byte varint after the one-byte key 8, three bytes in
            // all. A negative long takes ten varint bytes.
            output.writeInt64(1, timestamp);
        }
        // A zero counter is skipped. The skip test here and the one in getSerializedSize must agree, or the
        // computed size will not match the bytes written.
        if (positiveCount != 0) {
            output.writeInt32(2, positiveCount);
        }
        if (neutralCount != 0) {
            output.writeInt32(3, neutralCount);
        }
        if (negativeCount != 0) {
            output.writeInt32(4, negativeCount);
        }
        if (flags != 0) {
            // flags is written as a signed int32, so a value with the top bit set is negative and
            // costs ten varint bytes plus the key, eleven in all.
            output.writeInt32(5, flags);
        }
        if (titleIndex != 0) {
            output.writeInt32(6, titleIndex);
        }
        if (descriptionIndex != 0) {
            output.writeInt32(7, descriptionIndex);
        }
        if (number != 0L) {
            output.writeInt64(8, number);
        }
    }

    @Override
    public final int getSerializedSize() {
        // memoizedSerializedSize holds -1 until the first call. The value stored at the end is
        // returned on every later call.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (timestamp != 0L) {
            // Example: timestamp 1 gives 1 + 1 = 2 bytes.
            size += (CodedOutputStream.computeTagSize(1) + CodedOutputStream.computeInt64SizeNoTag(timestamp));
        }
        if (positiveCount != 0) {
            // computeInt32Size includes the key. negativeCount -1 gives 1 + 10 = 11, because a
            // negative int32 is sign-extended.
            size += CodedOutputStream.computeInt32Size(2, positiveCount);
        }
        if (neutralCount != 0) {
            size += CodedOutputStream.computeInt32Size(3, neutralCount);
        }
        if (negativeCount != 0) {
            size += CodedOutputStream.computeInt32Size(4, negativeCount);
        }
        if (flags != 0) {
            size += CodedOutputStream.computeInt32Size(5, flags);
        }
        if (titleIndex != 0) {
            size += CodedOutputStream.computeInt32Size(6, titleIndex);
        }
        if (descriptionIndex != 0) {
            size += CodedOutputStream.computeInt32Size(7, descriptionIndex);
        }
        if (number != 0L) {
            size += (CodedOutputStream.computeTagSize(8) + CodedOutputStream.computeInt64SizeNoTag(number));
        }
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg1, Object arg2) {
        if (method == null) {
            // Throwing null raises a NullPointerException before the switch.
            throw null;
        }
        switch (method) {
            case IS_INITIALIZED:
                // The result does not depend on field values, because no field is required.
                return defaultInstance;
            case VISIT:
                {
                    Visitor visitor = (Visitor) arg1;
                    Stats other = (Stats) arg2;
                    // Presence for each field is "non-zero", as in writeTo. The visitor decides
                    // which value to keep, and the result is stored back into this message.
                    timestamp = visitor.visitLong(timestamp != 0L, timestamp, other.timestamp != 0L, other.timestamp);
                    positiveCount = visitor.visitInt(positiveCount != 0, positiveCount, other.positiveCount != 0, other.positiveCount);
                    neutralCount = visitor.visitInt(neutralCount != 0, neutralCount, other.neutralCount != 0, other.neutralCount);
                    negativeCount = visitor.visitInt(negativeCount != 0, negativeCount, other.negativeCount != 0, other.negativeCount);
                    flags = visitor.visitInt(flags != 0, flags, other.flags != 0, other.flags);
                    titleIndex = visitor.visitInt(titleIndex != 0, titleIndex, other.titleIndex != 0, other.titleIndex);
                    descriptionIndex = visitor.visitInt(descriptionIndex != 0, descriptionIndex, other.descriptionIndex != 0, other.descriptionIndex);
                    number = visitor.visitLong(number != 0L, number, other.number != 0L, other.number);
                    return this;
                }
            // Each recognized key overwrites its field, so a field repeated in the stream keeps
            // the last value read. Tag 0 from readTag marks the end of input.
            case MERGE_FROM_STREAM:
                {
                    CodedInputStream input = (CodedInputStream) arg1;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg2;
                    boolean done = false;
                    while (!done) {
                        try {
                            // Keys are (field << 3) | 0 for varints. For example, timestamp is 1,
                            // giving 8, positiveCount is 2, giving 16, and number is 8, giving 64.
                            // Unmatched tags go to input.skipField, and a false result ends the loop.
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 8:
                                    {
                                        // The long fields read with readInt64, and the ints read with readInt32,
                                        // matching the write calls in writeTo.
                                        timestamp = input.readInt64();
                                        break;
                                    }
                                case 16:
                                    {
                                        // readInt32 reads a varint and keeps its low 32 bits, so a
                                        // ten-byte negative encoding reads back as the same int.
                                        positiveCount = input.readInt32();
                                        break;
                                    }
                                case 24:
                                    {
                                        neutralCount = input.readInt32();
                                        break;
                                    }
                                case 32:
                                    {
                                        negativeCount = input.readInt32();
                                        break;
                                    }
                                case 40:
                                    {
                                        flags = input.readInt32();
                                        break;
                                    }
                                case 48:
                                    {
                                        titleIndex = input.readInt32();
                                        break;
                                    }
                                case 56:
                                    {
                                        descriptionIndex = input.readInt32();
                                        break;
                                    }
                                case 64:
                                    {
                                        number = input.readInt64();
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
            // Nothing to freeze, because every field is a primitive.
            case MAKE_IMMUTABLE:
                return null;
            case NEW_MUTABLE_INSTANCE:
                // Fresh record with all eight fields at zero.
                return new Stats();
            case NEW_BUILDER:
                // The builder starts from defaultInstance.
                return new StatsBuilder(defaultInstance);
            case GET_DEFAULT_INSTANCE:
                return defaultInstance;
            case GET_PARSER:
                {
                    // Double-checked lock. The outer test skips locking once the parser exists,
                    // and the inner test stops two racing threads from each creating one.
                    if (parser == null) {
                        synchronized (Stats.class) {
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser<Stats>(defaultInstance);
                            }
                        }
                    }
                    return parser;
                }
        }
        // Reached by any MethodToInvoke value not matched above.
        throw new UnsupportedOperationException();
    }
}
