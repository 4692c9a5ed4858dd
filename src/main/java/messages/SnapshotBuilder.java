package messages;

import s3.r_2;
import s3.y_2;

/**
 * Builder returned by Snapshot.f(6, ...), seeded with Snapshot.defaultInstance.
 */
public final class SnapshotBuilder extends r_2 {
    public SnapshotBuilder(y_2 message) {
        super(message);
    }
}
