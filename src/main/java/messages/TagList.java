/*
 * Holds a label and a repeated list of strings and converts them to and from the protobuf wire
 * format. writeTo and getSerializedSize use the same order and skip rules: an empty label is left
 * out, and each tag becomes its own field-2 record. The list is copied before an add whenever it
 * is not modifiable, and MAKE_IMMUTABLE freezes it. TagListBuilder changes fields only after
 * copying the message it was given.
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

public final class TagList extends GeneratedMessageLite<TagList, TagListBuilder> {
    public static final TagList defaultInstance;
    /**
     * Set once in GET_PARSER. volatile lets other threads see the finished parser.
     */
    public static volatile Parser<TagList> parser;

    static {
        // Built once at class load and returned for IS_INITIALIZED and GET_DEFAULT_INSTANCE. It
        // also seeds the builder and the parser.
        defaultInstance = new TagList();
        defaultInstance.makeImmutable();
    }

    // field 1
    public String label;

    // field 2, repeated
    public ProtobufList<String> tags;

    public TagList() {
        // tags starts as the shared empty list, which other messages may also hold. Parsing
        // copies it before the first add.
        label = "";
        tags = emptyProtobufList();
    }

    /**
     * Package-private, called by TagListBuilder after copyOnWrite. Values are appended in order,
     * and duplicates are kept.
     */
    void addAllTags(Iterable<String> values) {
        if (!tags.isModifiable()) {
            tags = mutableCopy(tags);
        }
        addAll(values, tags);
    }

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        // An empty label is treated as unset, so "" and no label read back the same.
        if (!label.isEmpty()) {
            output.writeString(1, label);
        }
        // Every tag is written, an empty string included. An empty list writes nothing.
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
        if (!label.isEmpty()) {
            // Example: label "ab" gives 1 + 1 + 2 = 4.
            size += (CodedOutputStream.computeTagSize(1) + CodedOutputStream.computeStringSizeNoTag(label));
        }
        {
            ProtobufList<String> protoList = this.tags;
            int list = 0;
            for (int i = 0; i < protoList.size(); i++) {
                String value = protoList.get(i);
                list += CodedOutputStream.computeStringSizeNoTag(value);
            }
            size += list;
            // One key byte per element. Three tags, each "x", give 3 × 2 + 3 = 9.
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
                    TagList other = (TagList) arg2;
                    // Label presence is "non-empty", following writeTo, while visitList handles
                    // tags as a whole list.
                    label = visitor.visitString(!label.isEmpty(), label, !other.label.isEmpty(), other.label);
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
                            // Tag 0 ends the loop. 10 is field 1, length-delimited ((1<<3)|2), and
                            // 18 is field 2 ((2<<3)|2). Other tags go to input.skipField, and the loop
                            // stops when it returns false.
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 10:
                                    {
                                        // A malformed UTF-8 label is rejected with
                                        // InvalidProtocolBufferException. A repeated label key
                                        // keeps the last value read.
                                        String s = input.readStringRequireUtf8();
                                        label = s;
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
                // Fresh message with label "" and the shared empty tag list.
                return new TagList();
            case NEW_BUILDER:
                // The builder starts from defaultInstance, and its methods copy before writing.
                return new TagListBuilder(defaultInstance);
            case GET_DEFAULT_INSTANCE:
                return defaultInstance;
            case GET_PARSER:
                {
                    // Double-checked lock. The outer test avoids locking once the parser exists,
                    // and the inner test keeps racing threads from each creating one.
                    if (parser == null) {
                        synchronized (TagList.class) {
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser<TagList>(defaultInstance);
                            }
                        }
                    }
                    return parser;
                }
        }
        throw new UnsupportedOperationException();
    }
}
