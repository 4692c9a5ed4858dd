package messages;

import s3.r_2;
import s3.y_2;

/**
 * Builder returned by Options.f(6, ...), seeded with Options.defaultInstance.
 */
public final class OptionsBuilder extends r_2 {
    public OptionsBuilder(y_2 message) {
        super(message);
    }
}
