/*
 * Builds one review entry from either a four-element JSON array or an AggregateReview. The array
 * form cleans and trims text with TextCleaner, maps the server's rating and category codes through
 * its own switch and categoryFromString, and parses the time with parseTimestamp. valid records
 * whether construction succeeded, and fromAggregate tells the two sources apart.
 */
package app.cis.description;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;

import ru.lanlaren.acontactnext.webservices.model.AggregateReview;
import text.TextCleaner;

public final class ReviewItem {
    public String comment;
    public String title;
    public int rating;
    public int categoryId;
    public Date timestamp;
    /**
     * Set once at the end of each constructor. When it is false, the other fields hold defaults or
     * partial values.
     */
    public final boolean valid;
    public boolean fromAggregate;

    public ReviewItem(JSONArray array) {
        boolean isValid = false;
        // Only an array of exactly four elements is read, in the order comment, rating, category,
        // time. Any other length leaves every field at its default and valid false.
        if (array.length() == 4) {
            isValid = true;
        }
        if (isValid) {
            try {
                fromAggregate = false;
                title = null;
                String comment = array.getString(0);
                this.comment = null;
                // A comment that is empty, or becomes empty after cleaning and trimming, is stored
                // as null.
                if (!TextUtils.isEmpty(comment)) {
                    comment = TextCleaner.clean(comment).trim();
                    this.comment = !TextUtils.isEmpty(comment) ? comment : null;
                }
                if (!TextUtils.isEmpty(array.getString(1))) {
                    String ratingStr = array.getString(1).trim();
                    // The rating codes map inversely: "5" gives 0 and "1" gives 2. Anything else,
                    // such as "3" or a non-number, gives 1, as does an empty value.
                    switch (ratingStr) {
                        case "5":
                            rating = 0;
                            break;
                        case "1":
                            rating = 2;
                            break;
                        default:
                            rating = 1;
                            break;
                    }
                } else {
                    rating = 1;
                }
                categoryId = categoryFromString(array.getString(2));
                timestamp = parseTimestamp(array.getString(3));
            } catch (Exception ignorable) {
                isValid = false;
            }
        }
        valid = isValid;
    }

    public ReviewItem(AggregateReview aggregateReview) {
        if (aggregateReview != null) {
            fromAggregate = true;
            // The aggregate's rating and category are taken as they are, without the mapping
            // applied to array input.
            rating = aggregateReview.getRating();
            categoryId = aggregateReview.getCategoryId();
            title = aggregateReview.getTitle();
            comment = aggregateReview.getComment();
            timestamp = parseTimestamp(aggregateReview.getTs());
            valid = true;
        } else {
            valid = false;
        }
    }

    /**
     * Maps a category code to an internal id after cleaning and trimming, e.g. " 6 " becomes "6"
     * and returns 16. "6" and "7" both give 16, while null, blank or unknown codes return 14.
     */
    public static int categoryFromString(String value) {
        if (TextUtils.isEmpty(value))
            return 14;

        value = TextCleaner.clean(value);

        value = value.trim();
        if (TextUtils.isEmpty(value))
            return 14;

        switch (value) {
            case "7":
            case "6":
                return 16;
            case "5":
                return 2;
            case "4":
                return 13;
            case "3":
                return 15;
            case "1":
                return 10;
            case "100":
                return 3;
            case "2":
                return 1;
            default:
                return 14;
        }
    }

    /**
     * Reads a UTC time in yyyy-MM-dd HH:mm:ss form. Null, blank or unparseable input yields the
     * current time, so this method never returns null. A new formatter is made on each call, so no
     * SimpleDateFormat is shared.
     */
    public static Date parseTimestamp(String value) {
        if (TextUtils.isEmpty(value))
            return new Date();

        value = value.trim();
        if (TextUtils.isEmpty(value))
            return new Date();

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return df.parse(value);
        } catch (ParseException e) {
            return new Date();
        }
    }
}
