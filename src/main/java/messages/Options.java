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
 * Eight scalar fields. Each is written only when it differs from its default of empty, 0 or false.
 * So a value equal to the default is indistinguishable from an absent one after a round trip.
 */
public final class Options extends y_2 {
    public static final Options defaultInstance;
    public static volatile s_2 parser;

    static {
        // Built once at class load and returned for methods 1 and 7. It also seeds the builder and
        // the parser.
        defaultInstance = new Options();
        defaultInstance.h();
    }

    // field 1
    public String label;

    // field 2
    public int startIndex;

    // field 3
    public int endIndex;

    // field 4
    public int limit;

    // field 5
    public boolean enabled;

    // field 6
    public boolean verbose;

    // field 7
    public boolean compact;

    // field 8
    public long timeoutMillis;

    public Options() {
        // Only label needs setting, because the int, long and boolean fields already start at 0 or
        // false.
        label = "";
    }

    @Override
    public final void d(n_2 output) throws IOException {
        if (!label.isEmpty()) {
            output.v(1, label);
        }
        // Zero is the default and is skipped. This applies to every int field below, so an
        // explicit 0 is never sent.
        if (startIndex != 0) {
            output.r(2, startIndex);
        }
        if (endIndex != 0) {
            output.r(3, endIndex);
        }
        if (limit != 0) {
            output.r(4, limit);
        }
        // A false flag writes nothing. Only true values reach the output.
        if (enabled) {
            output.m(5, enabled);
        }
        if (verbose) {
            output.m(6, verbose);
        }
        if (compact) {
            output.m(7, compact);
        }
        if (timeoutMillis != 0L) {
            output.z(8, timeoutMillis);
        }
    }

    @Override
    public final int b() {
        // Any value other than -1 was computed before and is returned unchanged. Fields edited
        // after the first call are not recounted.
        int size = c;
        if (size != -1) return size;

        size = 0;
        if (!label.isEmpty()) {
            size += (n_2.h(1) + n_2.g(label));
        }
        if (startIndex != 0) {
            size += n_2.f(2, startIndex);
        }
        if (endIndex != 0) {
            size += n_2.f(3, endIndex);
        }
        if (limit != 0) {
            size += n_2.f(4, limit);
        }
        if (enabled) {
            // A true boolean's payload is one byte, so the size is its key plus 1.
            size += n_2.h(5) + 1;
        }
        if (verbose) {
            size += n_2.h(6) + 1;
        }
        if (compact) {
            size += n_2.h(7) + 1;
        }
        if (timeoutMillis != 0L) {
            // The long field is sized with its own helpers, separate from the int fields, matching
            // the distinct write call in d.
            size += (n_2.h(8) + n_2.j(timeoutMillis));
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
                    Options other = (Options) arg2;
                    label = visitor.a(!label.isEmpty(), label, !other.label.isEmpty(), other.label);
                    // For numeric fields, presence is passed as non-zero, matching the skip rule
                    // in d.
                    startIndex = visitor.h(startIndex, other.startIndex, startIndex != 0, other.startIndex != 0);
                    endIndex = visitor.h(endIndex, other.endIndex, endIndex != 0, other.endIndex != 0);
                    limit = visitor.h(limit, other.limit, limit != 0, other.limit != 0);
                    enabled = visitor.c(enabled, enabled, other.enabled, other.enabled);
                    verbose = visitor.c(verbose, verbose, other.verbose, other.verbose);
                    compact = visitor.c(compact, compact, other.compact, other.compact);
                    timeoutMillis = visitor.e(timeoutMillis != 0L, timeoutMillis, other.timeoutMillis != 0L, other.timeoutMillis);
                    return this;
                }
            case 3:
                {
                    j_2 input = (j_2) arg1;
                    p_2 extensionRegistry = (p_2) arg2;
                    boolean done = false;
                    while (!done) {
                        try {
                            // Keys are (field << 3) | 0 for these varint fields. For example,
                            // startIndex is 2, giving 16, and timeoutMillis is 8, giving 64. 10 is
                            // label, length-delimited. Unmatched tags go to input.p, and a false
                            // result ends the loop.
                            int tag = input.m();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 10:
                                    {
                                        String s = input.l();
                                        label = s;
                                        break;
                                    }
                                case 16:
                                    {
                                        startIndex = input.i();
                                        break;
                                    }
                                case 24:
                                    {
                                        endIndex = input.i();
                                        break;
                                    }
                                case 32:
                                    {
                                        limit = input.i();
                                        break;
                                    }
                                case 40:
                                    {
                                        enabled = input.c();
                                        break;
                                    }
                                case 48:
                                    {
                                        verbose = input.c();
                                        break;
                                    }
                                case 56:
                                    {
                                        compact = input.c();
                                        break;
                                    }
                                case 64:
                                    {
                                        timeoutMillis = input.j();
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
                return new Options();
            case 6:
                return new OptionsBuilder(defaultInstance);
            case 7:
                return defaultInstance;
            case 8:
                {
                    // Double-checked locking on a volatile field creates only one parser, even
                    // under concurrent first calls.
                    if (parser == null) {
                        synchronized (Options.class) {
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
