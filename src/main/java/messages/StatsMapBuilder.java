package messages;

import s3.r_2;
import s3.y_2;

/**
 * Builder returned by StatsMap.f(6, ...), seeded with StatsMap.defaultInstance.
 */
public final class StatsMapBuilder extends r_2 {
    public StatsMapBuilder(y_2 message) {
        super(message);
    }
}
