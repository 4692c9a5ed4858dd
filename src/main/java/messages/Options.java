/*
 * Holds one flat message with eight scalar fields (a label, three int counts, three booleans and a
 * long count) and converts it to and from the protobuf wire format. writeTo and getSerializedSize
 * visit the fields in the same order with the same skip rule, so the size reported beforehand
 * equals the bytes written. That size is cached in memoizedSerializedSize after the first call.
 * dynamicMethod answers the lite runtime's requests (merge, parse, freeze, new instance, builder,
 * parser), choosing its action from the MethodToInvoke value. Changes go through OptionsBuilder,
 * which starts from the shared immutable defaultInstance.
 */
package messages;

import java.io.IOException;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

public final class Options extends GeneratedMessageLite<Options, OptionsBuilder> {
    /**
     * Empty message shared by every caller: its label is "" and every number and flag is zero or
     * false, so it serializes to zero bytes.
     */
    public static final Options defaultInstance;
    /**
     * Created lazily in GET_PARSER. It is volatile so a thread that reads it as non-null also sees
     * the fully built parser.
     */
    public static volatile Parser<Options> parser;

    static {
        // Built once at class load and returned for IS_INITIALIZED and GET_DEFAULT_INSTANCE. It
        // also seeds the builder and the parser.
        defaultInstance = new Options();
        // makeImmutable reaches the MAKE_IMMUTABLE case below, which has nothing to freeze here
        // because every field is a scalar or a String.
        defaultInstance.makeImmutable();
    }

    // field 1
    public String label;

    // field 2
    public int numberCount;

    // field 3
    public int textReviewCount;

    // field 4
    public int fileCount;

    // field 5
    public boolean filesAdded;

    // field 6
    public boolean filesUpdated;

    // field 7
    public boolean filesDeleted;

    // field 8
    public long ratingOnlyCount;

    /**
     * label starts as "" rather than null because writeTo, getSerializedSize and VISIT all call
     * label.isEmpty(). The numeric and boolean fields start at Java's zero and false, which are
     * also the values treated as absent.
     */
    public Options() {
        label = "";
    }

    /**
     * Writes fields in field-number order and skips any that holds its default, so an all-default
     * message writes nothing. Example: numberCount 5 alone writes key 16 and then varint 5, two
     * bytes.
     */
    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        // An empty label is treated as unset, so "" and no label read back the same after a round
        // trip.
        if (!label.isEmpty()) {
            output.writeString(1, label);
        }
        // A negative int32 is sign-extended to a ten-byte varint, so numberCount -1 costs eleven
        // bytes with its key.
        if (numberCount != 0) {
            output.writeInt32(2, numberCount);
        }
        if (textReviewCount != 0) {
            output.writeInt32(3, textReviewCount);
        }
        if (fileCount != 0) {
            output.writeInt32(4, fileCount);
        }
        // Booleans are written only when true. False is never sent and reads back as the default
        // false.
        if (filesAdded) {
            output.writeBool(5, filesAdded);
        }
        if (filesUpdated) {
            output.writeBool(6, filesUpdated);
        }
        if (filesDeleted) {
            output.writeBool(7, filesDeleted);
        }
        if (ratingOnlyCount != 0L) {
            output.writeInt64(8, ratingOnlyCount);
        }
    }

    /**
     * Returns the byte count writeTo will produce. A memoizedSerializedSize of -1 means not yet
     * computed, and once stored, the cached value is returned on every later call.
     */
    @Override
    public final int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (!label.isEmpty()) {
            // Key size, plus length prefix, plus UTF-8 bytes. For example, label "abc" gives 1 + 1
            // + 3 = 5.
            size += (CodedOutputStream.computeTagSize(1) + CodedOutputStream.computeStringSizeNoTag(label));
        }
        if (numberCount != 0) {
            // computeInt32Size includes the key. numberCount 5 gives 1 + 1 = 2, while 300 needs a
            // two-byte varint, giving 3.
            size += CodedOutputStream.computeInt32Size(2, numberCount);
        }
        if (textReviewCount != 0) {
            size += CodedOutputStream.computeInt32Size(3, textReviewCount);
        }
        if (fileCount != 0) {
            size += CodedOutputStream.computeInt32Size(4, fileCount);
        }
        if (filesAdded) {
            // A bool value always takes one byte, so each true flag adds its one-byte key plus 1,
            // which is 2.
            size += CodedOutputStream.computeTagSize(5) + 1;
        }
        if (filesUpdated) {
            size += CodedOutputStream.computeTagSize(6) + 1;
        }
        if (filesDeleted) {
            size += CodedOutputStream.computeTagSize(7) + 1;
        }
        if (ratingOnlyCount != 0L) {
            // The long field is sized with its own helpers, separate from the int fields, matching
            // the distinct write call in writeTo.
            size += (CodedOutputStream.computeTagSize(8) + CodedOutputStream.computeInt64SizeNoTag(ratingOnlyCount));
        }
        memoizedSerializedSize = size;
        return size;
    }

    /**
     * arg1 and arg2 carry the visitor and the other message for VISIT, or the input stream and
     * extension registry for MERGE_FROM_STREAM. Other cases ignore them.
     */
    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg1, Object arg2) {
        if (method == null) {
            // Throwing null raises a NullPointerException, so a null method fails before the
            // switch.
            throw null;
        }
        switch (method) {
            // The answer does not depend on any field value, since this message has no required
            // fields.
            case IS_INITIALIZED:
                return defaultInstance;
            // Each visit call receives this message's presence and value, then the other's, and
            // returns the value to store back. Label presence is "non-empty", following writeTo.
            case VISIT:
                {
                    Visitor visitor = (Visitor) arg1;
                    Options other = (Options) arg2;
                    label = visitor.visitString(!label.isEmpty(), label, !other.label.isEmpty(), other.label);
                    // For numeric fields, presence is passed as non-zero, matching the skip rule
                    // in writeTo.
                    numberCount = visitor.visitInt(numberCount != 0, numberCount, other.numberCount != 0, other.numberCount);
                    textReviewCount = visitor.visitInt(textReviewCount != 0, textReviewCount, other.textReviewCount != 0, other.textReviewCount);
                    fileCount = visitor.visitInt(fileCount != 0, fileCount, other.fileCount != 0, other.fileCount);
                    // Booleans pass their own value as presence, so false counts as absent.
                    filesAdded = visitor.visitBoolean(filesAdded, filesAdded, other.filesAdded, other.filesAdded);
                    filesUpdated = visitor.visitBoolean(filesUpdated, filesUpdated, other.filesUpdated, other.filesUpdated);
                    filesDeleted = visitor.visitBoolean(filesDeleted, filesDeleted, other.filesDeleted, other.filesDeleted);
                    ratingOnlyCount = visitor.visitLong(ratingOnlyCount != 0L, ratingOnlyCount, other.ratingOnlyCount != 0L, other.ratingOnlyCount);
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
                            // Keys are (field << 3) | 0 for these varint fields. For example,
                            // numberCount is 2, giving 16, and ratingOnlyCount is 8, giving 64. 10 is
                            // label, length-delimited. Unmatched tags go to input.skipField, and a false
                            // result ends the loop.
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 10:
                                    {
                                        // readStringRequireUtf8 rejects malformed UTF-8 with
                                        // InvalidProtocolBufferException, which the catch below
                                        // turns into a RuntimeException.
                                        String s = input.readStringRequireUtf8();
                                        label = s;
                                        break;
                                    }
                                case 16:
                                    {
                                        numberCount = input.readInt32();
                                        break;
                                    }
                                case 24:
                                    {
                                        textReviewCount = input.readInt32();
                                        break;
                                    }
                                case 32:
                                    {
                                        fileCount = input.readInt32();
                                        break;
                                    }
                                case 40:
                                    {
                                        filesAdded = input.readBool();
                                        break;
                                    }
                                case 48:
                                    {
                                        filesUpdated = input.readBool();
                                        break;
                                    }
                                case 56:
                                    {
                                        filesDeleted = input.readBool();
                                        break;
                                    }
                                case 64:
                                    {
                                        ratingOnlyCount = input.readInt64();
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
            // Nothing to freeze, because no field holds a list or map.
            case MAKE_IMMUTABLE:
                return null;
            // A fresh message with label "" and all other fields zero or false.
            case NEW_MUTABLE_INSTANCE:
                return new Options();
            // The builder starts from defaultInstance, and its setters copy before writing.
            case NEW_BUILDER:
                return new OptionsBuilder(defaultInstance);
            case GET_DEFAULT_INSTANCE:
                return defaultInstance;
            case GET_PARSER:
                {
                    // Double-checked lock. The outer test avoids locking once the parser exists,
                    // and the inner test stops two threads that both saw null from each creating
                    // one.
                    if (parser == null) {
                        synchronized (Options.class) {
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser<Options>(defaultInstance);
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
