package messages;

import java.io.IOException;

import s3.b0_2;
import s3.c_2;
import s3.f0_2;
import s3.j_2;
import s3.n_2;
import s3.p_2;
import s3.s_2;
import s3.x_2;
import s3.y_2;
import s3.z_2;

/**
 * Message with a string label (field 1) and repeated string tags (field 2). A label left empty is
 * neither written nor counted in size.
 */
public final class TagList extends y_2 {
    public static final TagList defaultInstance;
    public static volatile s_2 parser;

    static {
        // Built once at class load and returned for methods 1 and 7. It also seeds the builder and
        // the parser.
        defaultInstance = new TagList();
        defaultInstance.h();
    }

    // field 1
    public String label;

    // field 2, repeated
    public z_2 tags;

    public TagList() {
        // tags starts as the static f0_2.e list, which other messages may also hold. Parsing
        // copies it before the first add.
        label = "";
        tags = f0_2.e;
    }

    @Override
    public final void d(n_2 output) throws IOException {
        if (!label.isEmpty()) {
            output.v(1, label);
        }
        // Each tag is written as its own field-2 record, in list order. Empty strings are still
        // written.
        for (int i = 0; i < ((f0_2) tags).d.size(); i++) {
            String item = (String) ((f0_2) tags).d.get(i);
            output.v(2, item);
        }
    }

    @Override
    public final int b() {
        // Any value other than -1 was computed before and is returned without recounting.
        int size = c;
        if (size != -1) return size;

        size = 0;
        if (!label.isEmpty()) {
            size += (n_2.h(1) + n_2.g(label));
        }
        {
            f0_2 protoList = (f0_2) this.tags;
            int list = 0;
            for (int i = 0; i < protoList.d.size(); i++) {
                String value = (String) protoList.d.get(i);
                list += n_2.g(value);
            }
            size += list;
            // Each tag needs one key byte, because field 2 with wire type 2 gives key (2<<3)|2 =
            // 18, which is below 128.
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
                    TagList other = (TagList) arg2;
                    // For a string, non-empty stands in for present, since an empty label is never
                    // written.
                    label = visitor.a(!label.isEmpty(), label, !other.label.isEmpty(), other.label);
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
                            // Tag 0 ends the loop. 10 is field 1, length-delimited ((1<<3)|2), and
                            // 18 is field 2 ((2<<3)|2). Other tags go to input.p, and the loop
                            // stops when it returns false.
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
                return new TagList();
            case 6:
                return new TagListBuilder(defaultInstance);
            case 7:
                return defaultInstance;
            case 8:
                {
                    // Double-checked locking on a volatile field creates only one parser, even
                    // under concurrent first calls.
                    if (parser == null) {
                        synchronized (TagList.class) {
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
