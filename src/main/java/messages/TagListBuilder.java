package messages;

import s3.r_2;
import s3.y_2;

/**
 * Builder returned by TagList.f(6, ...), seeded with TagList.defaultInstance.
 */
public final class TagListBuilder extends r_2 {
    public TagListBuilder(y_2 message) {
        super(message);
    }
}
