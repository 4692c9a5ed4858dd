package messages;

import s3.r_2;
import s3.y_2;

/**
 * Builder returned by Stats.f(6, ...), seeded with Stats.defaultInstance.
 */
public final class StatsBuilder extends r_2 {
    public StatsBuilder(y_2 message) {
        super(message);
    }
}
