package messages;

import java.io.IOException;

import s3.b0_2;
import s3.j_2;
import s3.n_2;
import s3.p_2;
import s3.s_2;
import s3.x_2;
import s3.y_2;

/**
 * Counters with two long fields (1 and 8) and six int fields (2 to 7). Every field equal to zero
 * is left out of both d and b, so zero and absent look the same to a reader.
 */
public final class Stats extends y_2 {
    public static final Stats defaultInstance;
    public static volatile s_2 parser;

    static {
        // Built once at class load and returned for methods 1 and 7. StatsMapCodecs also uses it
        // as the entry value default.
        defaultInstance = new Stats();
        defaultInstance.h();
    }

    // field 1
    public long timestamp;

    // field 2
    public int hits;

    // field 3
    public int misses;

    // field 4
    public int evictions;

    // field 5
    public int bytesRead;

    // field 6
    public int bytesWritten;

    // field 7
    public int errors;

    // field 8
    public long durationNanos;

    public Stats() {
    }

    @Override
    public final void d(n_2 output) throws IOException {
        // Longs use the z write and ints use the r write. The matching size helpers in b must stay
        // paired with these.
        if (timestamp != 0L) {
            output.z(1, timestamp);
        }
        // A zero counter is skipped. The skip test here and the one in b must agree, or the
        // computed size will not match the bytes written.
        if (hits != 0) {
            output.r(2, hits);
        }
        if (misses != 0) {
            output.r(3, misses);
        }
        if (evictions != 0) {
            output.r(4, evictions);
        }
        if (bytesRead != 0) {
            output.r(5, bytesRead);
        }
        if (bytesWritten != 0) {
            output.r(6, bytesWritten);
        }
        if (errors != 0) {
            output.r(7, errors);
        }
        if (durationNanos != 0L) {
            output.z(8, durationNanos);
        }
    }

    @Override
    public final int b() {
        // Any value other than -1 was computed before and is returned unchanged. Counters changed
        // after the first call are not recounted.
        int size = c;
        if (size != -1) return size;

        size = 0;
        if (timestamp != 0L) {
            size += (n_2.h(1) + n_2.j(timestamp));
        }
        if (hits != 0) {
            size += n_2.f(2, hits);
        }
        if (misses != 0) {
            size += n_2.f(3, misses);
        }
        if (evictions != 0) {
            size += n_2.f(4, evictions);
        }
        if (bytesRead != 0) {
            size += n_2.f(5, bytesRead);
        }
        if (bytesWritten != 0) {
            size += n_2.f(6, bytesWritten);
        }
        if (errors != 0) {
            size += n_2.f(7, errors);
        }
        if (durationNanos != 0L) {
            size += (n_2.h(8) + n_2.j(durationNanos));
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
                    Stats other = (Stats) arg2;
                    // Presence for each field is passed as non-zero, matching the rule that zero
                    // is never written.
                    timestamp = visitor.e(timestamp != 0L, timestamp, other.timestamp != 0L, other.timestamp);
                    hits = visitor.h(hits, other.hits, hits != 0, other.hits != 0);
                    misses = visitor.h(misses, other.misses, misses != 0, other.misses != 0);
                    evictions = visitor.h(evictions, other.evictions, evictions != 0, other.evictions != 0);
                    bytesRead = visitor.h(bytesRead, other.bytesRead, bytesRead != 0, other.bytesRead != 0);
                    bytesWritten = visitor.h(bytesWritten, other.bytesWritten, bytesWritten != 0, other.bytesWritten != 0);
                    errors = visitor.h(errors, other.errors, errors != 0, other.errors != 0);
                    durationNanos = visitor.e(durationNanos != 0L, durationNanos, other.durationNanos != 0L, other.durationNanos);
                    return this;
                }
            case 3:
                {
                    j_2 input = (j_2) arg1;
                    p_2 extensionRegistry = (p_2) arg2;
                    boolean done = false;
                    while (!done) {
                        try {
                            // Keys are (field << 3) | 0 for varints. For example, timestamp is 1,
                            // giving 8, hits is 2, giving 16, and durationNanos is 8, giving 64.
                            // Unmatched tags go to input.p, and a false result ends the loop.
                            int tag = input.m();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 8:
                                    {
                                        // The long fields read with j, and the ints read with i,
                                        // matching the write calls in d.
                                        timestamp = input.j();
                                        break;
                                    }
                                case 16:
                                    {
                                        hits = input.i();
                                        break;
                                    }
                                case 24:
                                    {
                                        misses = input.i();
                                        break;
                                    }
                                case 32:
                                    {
                                        evictions = input.i();
                                        break;
                                    }
                                case 40:
                                    {
                                        bytesRead = input.i();
                                        break;
                                    }
                                case 48:
                                    {
                                        bytesWritten = input.i();
                                        break;
                                    }
                                case 56:
                                    {
                                        errors = input.i();
                                        break;
                                    }
                                case 64:
                                    {
                                        durationNanos = input.j();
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
                // There are no list or map fields, so there is nothing to freeze.
                return null;
            case 5:
                return new Stats();
            case 6:
                return new StatsBuilder(defaultInstance);
            case 7:
                return defaultInstance;
            case 8:
                {
                    // Double-checked locking on a volatile field creates only one parser, even
                    // under concurrent first calls.
                    if (parser == null) {
                        synchronized (Stats.class) {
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
