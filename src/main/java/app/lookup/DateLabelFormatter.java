/*
 * Turns a day into an abbreviated relative label measured from a reference date that starts as the
 * construction time and can be replaced; under a week apart the label counts days, otherwise
 * weeks.
 */
package app.lookup;

import android.text.format.DateUtils;

import java.util.Date;

/**
 * Relative label of a day before the reference day set by setDate: whole days within a week
 * ("5 days ago"), whole weeks beyond it ("3 weeks ago"), in the default locale.
 */
public final class DateLabelFormatter {
    private Date date = new Date();

    public final void setDate(Date date) {
        this.date = date;
    }

    public final String format(Date day) {
        // Example: days ten days apart are not under WEEK_IN_MILLIS, so the resolution is a week
        // and the label is in weeks.
        long resolution = date.getTime() - day.getTime() < DateUtils.WEEK_IN_MILLIS
                ? DateUtils.DAY_IN_MILLIS : DateUtils.WEEK_IN_MILLIS;
        return DateUtils.getRelativeTimeSpanString(day.getTime(), date.getTime(), resolution,
                DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }
}
