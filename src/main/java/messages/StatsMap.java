package messages;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import h2.i_2;
import s3.b0_2;
import s3.b1_2;
import s3.c0_2;
import s3.d0_2;
import s3.j_2;
import s3.n_2;
import s3.p_2;
import s3.q_2;
import s3.s_2;
import s3.x_2;
import s3.y_2;

/**
 * One map field. Each key and value pair is sent as its own field-1 record containing the key as
 * field 1 and the value as field 2.
 */
public final class StatsMap extends y_2 {
    public static final StatsMap defaultInstance;
    public static volatile s_2 parser;

    static {
        defaultInstance = new StatsMap();
        defaultInstance.h();
    }

    // field 1, map<uint64, Stats>
    public d0_2 entries;

    public StatsMap() {
        // Starts on the static d0_2.d map. Parsing copies it before the first insert.
        entries = d0_2.d;
    }

    @Override
    public final void d(n_2 output) throws IOException {
        for (Map.Entry entry : (Set<Map.Entry>) entries.entrySet()) {
            c0_2 codec = StatsMapCodecs.entryCodec;
            Long key = (Long) entry.getKey();
            Stats value = (Stats) entry.getValue();
            // An entry's byte length has to come before its contents, so the key and value sizes
            // are summed first.
            output.x(1, 2);
            i_2 metadata = codec.a;
            int keySize = q_2.a((b1_2) metadata.a, 1, key);
            Object valueType = metadata.c;
            output.y(q_2.a((b1_2) valueType, 2, value) + keySize);
            q_2.b(output, (b1_2) metadata.a, 1, key);
            q_2.b(output, (b1_2) valueType, 2, value);
        }
    }

    @Override
    public final int b() {
        // Any value other than -1 was computed before and is returned without walking the map
        // again.
        int size = c;
        if (size != -1) return size;

        size = 0;
        for (Map.Entry entry : (Set<Map.Entry>) entries.entrySet()) {
            c0_2 codec = StatsMapCodecs.entryCodec;
            Long key = (Long) entry.getKey();
            Stats value = (Stats) entry.getValue();
            int tagSize = n_2.h(1);
            i_2 metadata = codec.a;
            int keySize = q_2.a((b1_2) metadata.a, 1, key);
            int entrySize = q_2.a((b1_2) metadata.c, 2, value) + keySize;
            // Mirrors d: key, length prefix, then the entry bytes. For example, a 5-byte entry
            // with one-byte key and prefix adds 1 + 1 + 5 = 7.
            size += n_2.i(entrySize) + entrySize + tagSize;
        }
        c = size;
        return size;
    }

    // 1: default instance, 2: merge, 3: parse, 4: make immutable,
    // 5: new instance, 6: new builder, 7: default instance, 8: parser
    @Override
    public final Object f(int method, Object arg1, Object arg2) {
        if (method == 0) {
            throw null;
        }
        switch (method) {
            case 1:
                return defaultInstance;
            case 2:
                {
                    x_2 visitor = (x_2) arg1;
                    StatsMap other = (StatsMap) arg2;
                    entries = visitor.b(entries, other.entries);
                    return this;
                }
            case 3:
                {
                    j_2 input = (j_2) arg1;
                    p_2 extensionRegistry = (p_2) arg2;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.m();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 10:
                                    {
                                        // A map whose c flag is false is copied before inserting,
                                        // so a shared map is never written to.
                                        if (!entries.c) {
                                            entries = entries.b();
                                        }
                                        // Each tag-10 record carries one pair and is added into
                                        // entries in place.
                                        StatsMapCodecs.entryCodec.b(
                                                entries,
                                                input,
                                                extensionRegistry);
                                        break;
                                    }
                                default:
                                    {
                                        if (!input.p(tag)) done = true;
                                        break;
                                    }
                            }
                        } catch (b0_2 e) {
                            // Both failure paths surface as RuntimeException. An IOException is
                            // first wrapped in b0_2, keeping its message.
                            throw new RuntimeException(e);
                        } catch (IOException e) {
                            throw new RuntimeException(new b0_2(e.getMessage()));
                        }
                    }
                    return defaultInstance;
                }
            case 4:
                // Clearing c makes any later parse copy the map before inserting.
                entries.c = false;
                return null;
            case 5:
                return new StatsMap();
            case 6:
                return new StatsMapBuilder(defaultInstance);
            case 7:
                return defaultInstance;
            case 8:
                {
                    // Double-checked locking on a volatile field creates only one parser, even
                    // under concurrent first calls.
                    if (parser == null) {
                        synchronized (StatsMap.class) {
                            if (parser == null) {
                                parser = new s_2(defaultInstance);
                            }
                        }
                    }
                    return parser;
                }
        }
        throw new UnsupportedOperationException();
    }
}
