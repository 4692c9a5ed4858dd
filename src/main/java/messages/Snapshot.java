package messages;

import java.io.IOException;

import s3.b0_2;
import s3.c_2;
import s3.e0_2;
import s3.f0_2;
import s3.j_2;
import s3.n_2;
import s3.p_2;
import s3.s_2;
import s3.w_2;
import s3.x_2;
import s3.y_2;
import s3.z_2;

/**
 * An optional nested StatsMap (field 1) and repeated string tags (field 2). A null stats means
 * unset.
 */
public final class Snapshot extends y_2 {
    public static final Snapshot defaultInstance;
    public static volatile s_2 parser;

    static {
        defaultInstance = new Snapshot();
        defaultInstance.h();
    }

    // field 1
    public StatsMap stats;

    // field 2, repeated
    public z_2 tags;

    public Snapshot() {
        tags = f0_2.e;
    }

    /**
     * Never returns null: an unset stats reads as the shared empty StatsMap.
     */
    public final StatsMap getStats() {
        return stats == null ? StatsMap.defaultInstance : stats;
    }

    @Override
    public final void d(n_2 output) throws IOException {
        // Only null is skipped. A set but empty StatsMap still counts in b for its key and length
        // prefix.
        if (stats != null) {
            output.t(getStats());
        }
        for (int i = 0; i < ((f0_2) tags).d.size(); i++) {
            String item = (String) ((f0_2) tags).d.get(i);
            output.v(2, item);
        }
    }

    @Override
    public final int b() {
        int size = c;
        if (size != -1) return size;

        size = 0;
        if (stats != null) {
            // The nested size is computed twice in this line, but StatsMap caches it, so the
            // second call does not recount.
            size += n_2.h(1)
                    + n_2.i(getStats().b())
                    + getStats().b();
        }
        {
            f0_2 protoList = (f0_2) this.tags;
            int list = 0;
            for (int i = 0; i < protoList.d.size(); i++) {
                String value = (String) protoList.d.get(i);
                list += n_2.g(value);
            }
            size += list;
            // One key byte per tag, because (2<<3)|2 = 18 is below 128.
            size += protoList.d.size() * 1;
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
                    Snapshot other = (Snapshot) arg2;
                    // stats is merged through visitor.d, while tags goes through visitor.f.
                    stats = (StatsMap) visitor.d(stats, other.stats);
                    tags = visitor.f(tags, other.tags);
                    return this;
                }
            case 3:
                {
                    j_2 input = (j_2) arg1;
                    p_2 extensionRegistry = (p_2) arg2;
                    boolean done = false;
                    while (!done) {
                        try {
                            // 10 is the nested field 1 and 18 a tag string, both length-delimited.
                            // Unmatched tags go to input.p, and a false result ends the loop.
                            int tag = input.m();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 10:
                                    {
                                        // A repeated field 1 merges into the stats already read
                                        // instead of replacing it. The builder must be taken from
                                        // the old value before the next line overwrites stats.
                                        StatsMapBuilder subBuilder = null;
                                        if (stats != null) {
                                            subBuilder = (StatsMapBuilder) stats.k();
                                        }
                                        // The nested message is read with StatsMap's own parser,
                                        // obtained through f(8).
                                        stats = (StatsMap) input.e((e0_2) StatsMap.defaultInstance.f(8, null, null), extensionRegistry);
                                        if (subBuilder != null) {
                                            // merge the newly read message into the existing one
                                            subBuilder.c();
                                            subBuilder.d.l(w_2.a, stats);
                                            stats = (StatsMap) subBuilder.b();
                                        }
                                        break;
                                    }
                                case 18:
                                    {
                                        String s = input.l();
                                        // A list whose c flag is false is copied before the add,
                                        // so a shared list is never appended to.
                                        if (!((c_2) tags).c) {
                                            tags = y_2.i(tags);
                                        }
                                        ((c_2) tags).add(s);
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
                ((c_2) tags).c = false;
                return null;
            case 5:
                return new Snapshot();
            case 6:
                return new SnapshotBuilder(defaultInstance);
            case 7:
                return defaultInstance;
            case 8:
                {
                    // Double-checked locking on a volatile field creates only one parser, even
                    // under concurrent first calls.
                    if (parser == null) {
                        synchronized (Snapshot.class) {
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
