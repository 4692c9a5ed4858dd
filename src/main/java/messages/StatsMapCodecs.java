package messages;

import s3.b1_2;
import s3.c0_2;

/**
 * Holds the one entry codec shared by StatsMap's write, size and parse code.
 */
public abstract class StatsMapCodecs {
    // map entry codec: uint64 key, Stats message value
    public static final c0_2 entryCodec;

    static {
        entryCodec = new c0_2(b1_2.UINT64, 0L, b1_2.MESSAGE, Stats.defaultInstance);
    }
}
