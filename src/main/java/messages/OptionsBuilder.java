/*
 * Sets the eight Options fields one at a time on the message the builder holds. Each setter
 * returns the builder so calls can be chained.
 */
package messages;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Builder returned by Options.toBuilder(), seeded with Options.defaultInstance.
 */
public final class OptionsBuilder extends GeneratedMessageLite.Builder<Options, OptionsBuilder> {
    /**
     * message becomes the builder's starting instance. NEW_BUILDER passes Options.defaultInstance.
     */
    public OptionsBuilder(Options message) {
        super(message);
    }

    /**
     * A null value is stored as given. Options.writeTo and getSerializedSize would then throw
     * NullPointerException at label.isEmpty().
     */
    public OptionsBuilder setLabel(String value) {
        // copyOnWrite runs first so the instance given at construction, possibly the shared
        // default, is copied before any field is written.
        copyOnWrite();
        instance.label = value;
        return this;
    }

    public OptionsBuilder setNumberCount(int value) {
        copyOnWrite();
        instance.numberCount = value;
        return this;
    }

    public OptionsBuilder setTextReviewCount(int value) {
        copyOnWrite();
        instance.textReviewCount = value;
        return this;
    }

    public OptionsBuilder setFileCount(int value) {
        copyOnWrite();
        instance.fileCount = value;
        return this;
    }

    public OptionsBuilder setFilesAdded(boolean value) {
        copyOnWrite();
        instance.filesAdded = value;
        return this;
    }

    public OptionsBuilder setFilesUpdated(boolean value) {
        copyOnWrite();
        instance.filesUpdated = value;
        return this;
    }

    public OptionsBuilder setFilesDeleted(boolean value) {
        copyOnWrite();
        instance.filesDeleted = value;
        return this;
    }

    public OptionsBuilder setRatingOnlyCount(long value) {
        copyOnWrite();
        instance.ratingOnlyCount = value;
        return this;
    }
}
