/*
 * Comparator for ReviewItem lists, ordering them by timestamp, with the direction chosen by a mode
 * value.
 */
package sorting;

import android.content.Context;

import java.util.Comparator;

import app.cis.description.ReviewItem;

/**
 * Orders reviews by time: mode 2 puts the newest first, any other mode the oldest first.
 */
public final class ReviewComparator implements Comparator<ReviewItem>
{
    public final int mode;
    public final Context context;

    public ReviewComparator(int mode, Context context)
    {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public int compare(ReviewItem a, ReviewItem b)
    {
        // Both timestamps must be non-null. If a is older than b, order is negative; mode 2
        // negates it, so b sorts first.
        int order = a.timestamp.compareTo(b.timestamp);
        return (mode == 2 ? -order : order);
    }
}
