/*
 * Builds one section per calendar day for a fast-scroll list, reading a millisecond timestamp from
 * cursor column 3. changeCursor swaps the observed cursor and walks every row. For each new day it
 * records the first row index, a date label and a relative label, and the section lookups then
 * search that list. Any data change or invalidation empties the list, so sections stay empty until
 * changeCursor is called again.
 */
package app.permissions;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Date;

import items.SectionItem;
import app.lookup.DateLabelFormatter;

public final class DateSectionIndexer extends DataSetObserver implements SectionIndexer {
    public ArrayList sections;
    public Cursor cursor;

    public final void changeCursor(Cursor newCursor) {
        if (cursor != null) {
            cursor.unregisterDataSetObserver(this);
        }
        // Today's local midnight is the reference. Its year decides whether labels include a year,
        // and the cutoff three days before it decides which days get a relative label.
        Time time = new Time();
        time.set(new Date().getTime());
        time.hour = 0;
        time.minute = 0;
        time.second = 0;
        time.normalize(true);
        int currentYear = time.year;
        long todayStart = time.toMillis(true);
        long relativeCutoff = todayStart - (1000 * 60 * 60 * 24 * 3);
        Date today = new Date(todayStart);
        DateLabelFormatter dateLabelFormatter = new DateLabelFormatter();
        dateLabelFormatter.setDate(today);
        cursor = newCursor;
        sections.clear();
        if (cursor != null) {
            cursor.registerDataSetObserver(this);
            int savedPosition = cursor.getPosition();
            if (cursor.moveToFirst()) {

                int i = 0;
                long lastDate = -1;

                do {
                    // Each day is compared only with the previous row's day, so only consecutive
                    // rows of the same day share a section; a day that comes back later starts
                    // another one.
                    time.set(cursor.getLong(3));

                    time.hour = 0;
                    time.minute = 0;
                    time.second = 0;
                    time.normalize(true);
                    long day = time.toMillis(true);
                    if (day != lastDate) {
                        String label = DateFormat.format(currentYear == time.year ? "dd MMM, E" : "dd MMM yyyy, E", day).toString();
                        // Days after the cutoff, such as today and the two days before it, get
                        // relative text. Older days use the formatter that was set to today's
                        // date.
                        String relativeLabel = (day > relativeCutoff) ? DateUtils.getRelativeTimeSpanString(day, System.currentTimeMillis(),
                                DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString() : dateLabelFormatter.format(new Date(day));
                        SectionItem section = new SectionItem();
                        section.label = label;
                        section.position = i;
                        section.relativeLabel = relativeLabel;
                        sections.add(section);

                        lastDate = day;
                    }
                    i++;

                } while (cursor.moveToNext());
                cursor.moveToPosition(savedPosition);
            }
        }
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        sections.clear();
    }

    @Override
    public final void onInvalidated() {
        super.onInvalidated();
        sections.clear();
    }

    @Override
    public final int getPositionForSection(int sectionIndex) {
        if (sectionIndex < 0 || sectionIndex >= sections.size()) {
            return -1;
        }
        SectionItem section = (SectionItem) sections.get(sectionIndex);

        return section.position;

    }

    // Search for the last section whose start position is not after the given position.
    @Override
    public final int getSectionForPosition(int position) {
        // Example with sections starting at rows 0, 5 and 12 and position 7: pivots 0 and 1 move
        // start to 2, then pivot 2 sets end to 2, so section 1 is returned. A position before the
        // first section, or an empty list, gives -1.
        int start = 0;
        int end = sections.size();
        while (start != end) {
            int pivot = (end - start) / 4 + start;
            if (getPositionForSection(pivot) <= position) {
                start = pivot + 1;
            } else {
                end = pivot;
            }
        }
        return start - 1;
    }

    @Override
    public final Object[] getSections() {
        return sections.toArray();
    }


}
