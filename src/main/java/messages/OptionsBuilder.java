package messages;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Builder returned by Options.toBuilder(), seeded with Options.defaultInstance.
 */
public final class OptionsBuilder extends GeneratedMessageLite.Builder<Options, OptionsBuilder> {
    public OptionsBuilder(Options message) {
        super(message);
    }

    public OptionsBuilder setLabel(String value) {
        copyOnWrite();
        instance.label = value;
        return this;
    }

    public OptionsBuilder setStartIndex(int value) {
        copyOnWrite();
        instance.startIndex = value;
        return this;
    }

    public OptionsBuilder setEndIndex(int value) {
        copyOnWrite();
        instance.endIndex = value;
        return this;
    }

    public OptionsBuilder setLimit(int value) {
        copyOnWrite();
        instance.limit = value;
        return this;
    }

    public OptionsBuilder setEnabled(boolean value) {
        copyOnWrite();
        instance.enabled = value;
        return this;
    }

    public OptionsBuilder setVerbose(boolean value) {
        copyOnWrite();
        instance.verbose = value;
        return this;
    }

    public OptionsBuilder setCompact(boolean value) {
        copyOnWrite();
        instance.compact = value;
        return this;
    }

    public OptionsBuilder setTimeoutMillis(long value) {
        copyOnWrite();
        instance.timeoutMillis = value;
        return this;
    }
}
