/*
 * Sets the label and appends tags on the TagList it holds, copying that message before the first
 * change so the one it started from is not written.
 */
package messages;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Builder returned by TagList.toBuilder(), seeded with TagList.defaultInstance.
 */
public final class TagListBuilder extends GeneratedMessageLite.Builder<TagList, TagListBuilder> {
    public TagListBuilder(TagList message) {
        super(message);
    }

    /**
     * A null value is stored as given. TagList.writeTo would then throw NullPointerException at
     * label.isEmpty().
     */
    public TagListBuilder setLabel(String value) {
        copyOnWrite();
        instance.label = value;
        return this;
    }

    public TagListBuilder addAllTags(Iterable<String> values) {
        copyOnWrite();
        instance.addAllTags(values);
        return this;
    }
}
