/*
 * Holds one caller-information result and moves it between Bundle, Intent, Parcel and display
 * text. The Bundle constructor reads the value fields and their label fields. It normalises the
 * three rating counts and derives an overall rating from them, then decides validity and emptiness
 * from the protocol version and the values present. Static helpers start the lookup service with
 * an explicit Intent, broadcast a cache-clear request, check for stored records and write CallInfo
 * values as extras. The constructor later reads those extras back through getIntFromBundle.
 * toString renders each populated field as a labelled block, and writeToParcel writes every field
 * in one fixed order.
 */
package app.cis.description;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;

import app.calldb.CisRecordStore;
import callinfo.CallInfo;
import parcel.ParcelCreatorFactory;
import prefs.PreferencesProvider;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesList;

/**
 * Every field is public and mutable, so callers can change a value after construction without the
 * derived flags (isEmpty, isV2Protocol, hasMultipleIntents) being recomputed.
 */
public final class CisDescription
implements Parcelable {

    /**
     * Keys missing from the bundle leave booleans false, strings null and the numeric counts at
     * -1. The derived fields are set only after all the inputs they depend on have been read, so
     * the order of the steps below matters.
     */
    public CisDescription(
            final Bundle bundle) {
        super();

        this.captchaRequest = bundle.getBoolean(
                "captcharequest",
                false);

        this.needRerequest = bundle.getBoolean(
                "needrerequest",
                false);

        this.dataValid = bundle.getBoolean(
                "data_valid",
                false);

        this.inetAvailable = bundle.getBoolean(
                "inetavailable",
                false);

        this.displayName = bundle.getString(
                "t_displayname");

        this.company = bundle.getString(
                "t_company");

        this.rating = bundle.getString(
                "t_rating");

        this.positiveCount = bundle.getString(
                "t_positive_count");

        this.neutralCount = bundle.getString(
                "t_neutral_count");

        this.negativeCount = bundle.getString(
                "t_negative_count");

        this.phoneNumber = bundle.getString(
                "t_phonenumber");

        this.phoneLabel = bundle.getString(
                "t_phonelabel");

        this.notes = bundle.getString(
                "t_notes");

        this.nickname = bundle.getString(
                "t_nickname");

        this.geoInfo = bundle.getString(
                "t_geoinfo");

        this.userData1 = bundle.getString(
                "t_userdata1");

        this.userData2 = bundle.getString(
                "t_userdata2");

        this.userData3 = bundle.getString(
                "t_userdata3");

        this.userData4 = bundle.getString(
                "t_userdata4");

        this.userData5 = bundle.getString(
                "t_userdata5");

        this.diDisplayName = bundle.getString(
                "di_displayname");

        this.diCompany = bundle.getString(
                "di_company");

        this.diPhoneNumber = bundle.getString(
                "di_phonenumber");

        this.diPhoneLabel = bundle.getString(
                "di_phonelabel");

        this.diNotes = bundle.getString(
                "di_notes");

        this.diNickname = bundle.getString(
                "di_nickname");

        this.diGeoInfo = bundle.getString(
                "di_geoinfo");

        // Counts may arrive as Integer, Long or String (putOciData writes them as strings), so
        // they go through getIntFromBundle, which returns -1 for anything absent or unparsable.
        final int positiveCount = CisDescription.getIntFromBundle(
                "di_positive_count",
                bundle);

        this.diPositiveCount = positiveCount;

        final int neutralCount = CisDescription.getIntFromBundle(
                "di_neutral_count",
                bundle);

        this.diNeutralCount = neutralCount;

        final int negativeCount = CisDescription.getIntFromBundle(
                "di_negative_count",
                bundle);

        this.diNegativeCount = negativeCount;

        // This is only the fallback rating; it is kept just when no count is positive.
        final int resultRating = CisDescription.getIntFromBundle(
                "di_rating",
                bundle);

        this.resultRating = resultRating;

        // With any count present the overall rating is derived from the counts
        if (positiveCount > 0
                || neutralCount > 0
                || negativeCount > 0) {
            // The clamps test the locals, which still equal the fields at this point. A -1 count
            // beside a positive one becomes 0, so it neither adds to nor blocks the majority
            // comparison.
            if (positiveCount < 0) {
                this.diPositiveCount = 0;
            }

            if (neutralCount < 0) {
                this.diNeutralCount = 0;
            }

            if (negativeCount < 0) {
                this.diNegativeCount = 0;
            }

            // A side wins only with a strict majority over the other two combined. For example,
            // positive 5, neutral 1, negative 2: 2 > 6 fails, 5 > 3 holds, so the rating is
            // POSITIVE. Positive 2, neutral 1, negative 1 gives 2 > 2, which fails, so the rating
            // is NEUTRAL.
            if (this.diNegativeCount > 
                        (this.diPositiveCount
                                + this.diNeutralCount)) {
                this.resultRating = CisDescription.RATING_NEGATIVE;
            } else if (this.diPositiveCount >
                        (this.diNeutralCount
                                + this.diNegativeCount)) {
                this.resultRating = CisDescription.RATING_POSITIVE;
            } else {
                this.resultRating = CisDescription.RATING_NEUTRAL;
            }
        } else {
            // When no count is above zero, even explicit zeros become -1, which toString and
            // isEmpty treat as absent.
            this.diPositiveCount = -1;
            this.diNeutralCount = -1;
            this.diNegativeCount = -1;
        }

        this.number = bundle.getString(
                "number");

        this.numberE164 = bundle.getString(
                "numbere164");

        this.callId = bundle.getString(
                "callid");

        this.tag = bundle.getString(
                "tag");

        this.requester = bundle.getString(
                "requester");

        // getLong without a default yields 0 when the key is missing, so an absent request time is
        // formatted as the epoch.
        this.requestTime = bundle.getLong(
                "request_time");

        this.requestDuration = bundle.getLong(
                "request_duration");

        this.responseCashed = bundle.getBoolean(
                "response_cashed",
                false);

        this.diUserData1 = bundle.getString(
                "di_userdata1");

        this.diUserData2 = bundle.getString(
                "di_userdata2");

        this.diUserData3 = bundle.getString(
                "di_userdata3");

        this.diUserData4 = bundle.getString(
                "di_userdata4");

        this.diUserData5 = bundle.getString(
                "di_userdata5");

        // A bundle with no version is treated as version "1" and so is never V2.
        this.protocolVersion = bundle.getString(
                "protocol_version",
                "1");

        this.isV2Protocol = CisDescription.PROTOCOL_V2_VERSION
                .equals(this.protocolVersion);

        // Data from other protocol versions is not trusted
        if (!this.isV2Protocol) {
            this.dataValid = false;
        }

        // Both counters default to 0, which makes hasMultipleIntents false when the keys are
        // absent.
        this.intentCount = bundle.getInt(
                "intent_count",
                0);

        this.intentProcessed = bundle.getInt(
                "intent_processed",
                0);

        // Two or more intents in this run of the service are multiple.
        this.hasMultipleIntents = (this.intentCount > 1);

        // Emptiness looks only at the rating, the counts and the seven di text fields; the di
        // user-data fields do not count. Invalid data, including every non-V2 response because of
        // the earlier override, is always empty.
        if (this.dataValid) {
            this.isEmpty = (this.resultRating < 0
                    && this.diPositiveCount < 0
                    && this.diNeutralCount < 0
                    && this.diNegativeCount < 0
                    && TextUtils.isEmpty(this.diDisplayName)
                    && TextUtils.isEmpty(this.diCompany)
                    && TextUtils.isEmpty(this.diPhoneNumber)
                    && TextUtils.isEmpty(this.diPhoneLabel)
                    && TextUtils.isEmpty(this.diNotes)
                    && TextUtils.isEmpty(this.diNickname)
                    && TextUtils.isEmpty(this.diGeoInfo));
        } else {
            this.isEmpty = true;
        }
    }

    /**
     * Leaves every field at its Java default (false, null, 0) rather than the -1 sentinels the
     * Bundle constructor uses.
     */
    public CisDescription() {
    }

    /**
     * Sends the lookup request to a fixed component in another package. Returns true only if
     * startService returned a component. startService yields null when the service cannot be
     * found, and any exception it throws is logged and also gives false.
     */
    public static boolean startCisService(
            final Context context,
            final String source,
            final boolean inetAvailable,
            final String callPackage,
            final String number,
            final String callId,
            final boolean forceRequest,
            final CallInfo callInfo) {
        final Intent intent = new Intent();

        intent.setComponent(
                new ComponentName(
                        "ru.lanlaren.whosenumber",
                        "ru.lanlaren.acontactnext.cis.CIService"));

        intent.putExtra(
                "package",
                callPackage);

        intent.putExtra(
                "number",
                number);

        intent.putExtra(
                "callid",
                callId);

        // The cast picks the String overload of putExtra, so the key is present with a null value.
        intent.putExtra(
                "tag",
                (String) null);

        intent.putExtra(
                "forcerequest",
                forceRequest);

        intent.putExtra(
                "only",
                false);

        intent.putExtra(
                "inetavailable",
                inetAvailable);

        // The flag lets the receiver know whether to look for the CallInfo extra, which is added
        // only when non-null.
        intent.putExtra(
                "hasyacbdata",
                (callInfo != null));

        if (callInfo != null) {
            intent.putExtra(
                    "yacbdata",
                    callInfo);
        }

        intent.putExtra(
                "requester",
                source);

        ComponentName service = null;

        try {
            service = context.startService(intent);
        } catch (final Exception e) {
            Log.e(
                    "ClassCISDescription",
                    e.toString());
        }

        return (service != null);
    }

    /**
     * Broadcasts a cache-clear command, restricted by setPackage to one receiving package.
     * Failures are only logged.
     */
    public static void sendClearCacheBroadcast(
            final Context context) {
        final Intent intent = new Intent(
                "ru.lanlaren.cisservice");

        intent.setPackage("ru.lanlaren.whosenumber");

        intent.putExtra(
                "number",
                "clearcache");

        // These extras use the same keys the Bundle constructor reads. A description built from
        // them would have isV2Protocol true, dataValid true and hasMultipleIntents false, and it
        // would be empty because no di fields are set.
        intent.putExtra(
                "protocol_version",
                CisDescription.PROTOCOL_V2_VERSION);

        intent.putExtra(
                "request_time",
                System.currentTimeMillis());

        intent.putExtra(
                "request_duration",
                0L);

        intent.putExtra(
                "data_valid",
                true);

        intent.putExtra(
                "response_cashed",
                false);

        intent.putExtra(
                "intent_count",
                1);

        intent.putExtra(
                "intent_processed",
                1);

        try {
            context.sendBroadcast(intent);
        } catch (final Exception e) {
            Log.e(
                    "ClassCISDescription",
                    e.toString());
        }
    }

    /**
     * Skips negative counts, so the -1 "absent" sentinel never shows. The block layout matches
     * appendField: a blank line between blocks, then the heading, then the value. With tag
     * "oci_count_positive", label "Positive Rating Count" and count 4, it appends
     * "oci_count_positive [Positive Rating Count]\n4".
     */
    public static void appendRating(
            final StringBuilder sb,
            final int count,
            final String tag,
            final String label) {
        if (count < 0) {
            return;
        }

        if (sb.length() > 0) {
            sb.append("\n\n");
        }

        if (TextUtils.isEmpty(tag)) {
            sb.append(label);
        } else {
            sb.append(tag);
            sb.append(" [");
            sb.append(label);
            sb.append(']');
        }

        sb.append('\n');
        sb.append(count);
    }

    /**
     * Adds nothing for a null or empty value. The heading is the bare label when the tag is empty
     * and "tag [label]" otherwise, so with tag "oci_notes", label "Notes" and value "hi" the block
     * is "oci_notes [Notes]\nhi".
     */
    public static void appendField(
            final StringBuilder sb,
            final String value,
            final String tag,
            final String label) {
        if (!TextUtils.isEmpty(value)) {
            if (sb.length() > 0) {
                sb.append("\n\n");
            }

            if (TextUtils.isEmpty(tag)) {
                sb.append(label);
            } else {
                sb.append(tag);
                sb.append(" [");
                sb.append(label);
                sb.append(']');
            }

            sb.append('\n');
            sb.append(value);
        }
    }

    /**
     * A matching internet-service entry answers true without touching the database. Otherwise the
     * answer is whether the local store's "cis_records" table has at least one row.
     */
    public static boolean hasCisData(
            final Context context) {
        if (WSInternetServicesList.hasCISObjectServices(
                context,
                "cis")) {
            return true;
        }

        final CisRecordStore store = CisRecordStore.getInstance(context);

        final SQLiteDatabase database = store.database;

        // The store's database is reopened only when it is null or closed, and the field is read
        // again afterwards because reopen may replace it.
        if (database == null || !database.isOpen()) {
            store.reopen();
        }

        final SQLiteDatabase reopened = store.database;

        // If the database still cannot be opened the count is taken as 0, giving false rather than
        // an exception.
        return ((reopened != null && reopened.isOpen()
                ? DatabaseUtils.queryNumEntries(
                        store.database,
                        "cis_records")
                : 0L) > 0L);
    }

    /**
     * Returns -1 for a missing, empty or non-numeric string extra. Values outside int range such
     * as "9999999999" also fail to parse and give -1, so -1 cannot be told apart from a genuine
     * -1.
     */
    public static int parseIntExtra(
            final Intent intent,
            final String key) {
        final String value = intent.getStringExtra(key);

        int result = -1;

        if (!TextUtils.isEmpty(value)) {
            try {
                result = Integer.valueOf(value);
            } catch (final Exception e) {
                result = -1;
            }
        }

        return result;
    }

    /**
     * Dispatches on the stored value's runtime type. Any other type, or a missing key, gives -1.
     */
    public static int getIntFromBundle(
            final String key,
            final Bundle source) {
        final Object value = source.get(key);

        int result = -1;

        if (value instanceof Integer) {
            result = source.getInt(
                    key,
                    -1);
        } else if (value instanceof String) {
            final String text = source.getString(key);

            if (!TextUtils.isEmpty(text)) {
                try {
                    result = Integer.valueOf(text);
                } catch (final Exception e) {
                    result = -1;
                }
            }
        } else if (value instanceof Long) {
            // The narrowing cast keeps only the low 32 bits, so values beyond int range change
            // sign or magnitude.
            final long longValue = source.getLong(
                    key,
                    -1);

            result = (int) longValue;
        }

        return result;
    }

    /**
     * Checks the raw intent before any CisDescription is built. It is true when any one of the
     * four label extras carries its user-review marker.
     */
    public static boolean isUserReviewIntent(
            final Intent intent) {
        if (CisDescription.CIS_USER_REVIEW_RATING.equals(intent.getStringExtra("t_rating"))) {
            return true;
        }

        if (CisDescription.CIS_USER_REVIEW_CATEGORY.equals(intent.getStringExtra("t_nickname"))) {
            return true;
        }

        if (CisDescription.CIS_USER_REVIEW_TITLE.equals(intent.getStringExtra("t_displayname"))) {
            return true;
        }

        if (CisDescription.CIS_USER_REVIEW_COMMENT.equals(intent.getStringExtra("t_notes"))) {
            return true;
        }

        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Applies the same four marker checks as isUserReviewIntent, but to the label fields already
     * read from a bundle.
     */
    public boolean isUserReview() {
        if (CisDescription.CIS_USER_REVIEW_RATING.equals(this.rating)) {
            return true;
        }

        if (CisDescription.CIS_USER_REVIEW_CATEGORY.equals(this.nickname)) {
            return true;
        }

        if (CisDescription.CIS_USER_REVIEW_TITLE.equals(this.displayName)) {
            return true;
        }

        if (CisDescription.CIS_USER_REVIEW_COMMENT.equals(this.notes)) {
            return true;
        }

        return false;
    }

    /**
     * Builds a multi-line report. Each value block uses its own label field as the tag, with the
     * value fields first, then the counts, the overall rating, notes and user data. The request
     * metadata lines are always appended last.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        CisDescription.appendField(
                sb,
                this.diDisplayName,
                this.displayName,
                "Display name");

        CisDescription.appendField(
                sb,
                this.diNickname,
                this.nickname,
                "Nickname");

        CisDescription.appendField(
                sb,
                this.diCompany,
                this.company,
                "Company");

        CisDescription.appendField(
                sb,
                this.diPhoneNumber,
                this.phoneNumber,
                "Phone number");

        CisDescription.appendField(
                sb,
                this.diPhoneLabel,
                this.phoneLabel,
                "Phone label");

        CisDescription.appendField(
                sb,
                this.diGeoInfo,
                this.geoInfo,
                "Geo info");

        CisDescription.appendRating(
                sb,
                this.diPositiveCount,
                this.positiveCount,
                "Positive Rating Count");

        CisDescription.appendRating(
                sb,
                this.diNeutralCount,
                this.neutralCount,
                "Neutral Rating Count");

        CisDescription.appendRating(
                sb,
                this.diNegativeCount,
                this.negativeCount,
                "Negative Rating Count");

        // A negative rating omits the block. A rating of 3 or more still prints the heading but no
        // word after it, because none of the three branches matches.
        if (this.resultRating >= 0) {
            if (sb.length() > 0) {
                sb.append("\n\n");
            }

            if (TextUtils.isEmpty(this.rating)) {
                sb.append("Result Rating");
            } else {
                sb.append(this.rating);
                sb.append(" [");
                sb.append("Result Rating");
                sb.append(']');
            }

            sb.append('\n');

            if (this.resultRating == CisDescription.RATING_POSITIVE) {
                sb.append(CisDescription.CIS_RATING_POSITIVE);
            } else if (this.resultRating == CisDescription.RATING_NEGATIVE) {
                sb.append(CisDescription.CIS_RATING_NEGATIVE);
            } else if (this.resultRating == CisDescription.RATING_NEUTRAL) {
                sb.append(CisDescription.CIS_RATING_NEUTRAL);
            }
        }

        CisDescription.appendField(
                sb,
                this.diNotes,
                this.notes,
                "Notes");

        CisDescription.appendField(
                sb,
                this.diUserData1,
                this.userData1,
                "User Data 1");

        CisDescription.appendField(
                sb,
                this.diUserData2,
                this.userData2,
                "User Data 2");

        CisDescription.appendField(
                sb,
                this.diUserData3,
                this.userData3,
                "User Data 3");

        CisDescription.appendField(
                sb,
                this.diUserData4,
                this.userData4,
                "User Data 4");

        CisDescription.appendField(
                sb,
                this.diUserData5,
                this.userData5,
                "User Data 5");

        // Text has always been appended by this point, so each of these separators is always
        // added.
        if (sb.length() > 0) {
            sb.append("\n\n");
        }

        sb.append("Response Cashed");
        sb.append('\n');
        sb.append(this.responseCashed ? "Yes" : "No");

        if (sb.length() > 0) {
            sb.append("\n\n");
        }

        sb.append("Request Time");
        sb.append('\n');
        // Uses the default-locale date and time format, with the long taken as epoch milliseconds.
        sb.append(DateFormat.getInstance().format(this.requestTime));

        if (sb.length() > 0) {
            sb.append("\n\n");
        }

        sb.append("Request Duration");
        sb.append('\n');
        sb.append(this.requestDuration);
        sb.append(" ms");

        if (sb.length() > 0) {
            sb.append("\n\n");
        }

        sb.append("Protocol: v");
        sb.append(this.protocolVersion);

        if (sb.length() > 0) {
            sb.append("\n\n");
        }

        sb.append("isValid: ");
        sb.append(this.dataValid);

        if (sb.length() > 0) {
            sb.append("\n\n");
        }

        sb.append("isInternetAvailable: ");
        sb.append(this.inetAvailable);

        return sb.toString();
    }

    /**
     * The write order is the wire layout, and any reader must consume the fields in exactly this
     * sequence. Booleans are written as single bytes 1 or 0, and the derived flags are stored as
     * they are rather than recomputed.
     */
    @Override
    public void writeToParcel(
            final Parcel dest,
            final int flags) {
        dest.writeByte(this.captchaRequest
                ? (byte) 1
                : (byte) 0);

        dest.writeByte(this.needRerequest
                ? (byte) 1
                : (byte) 0);

        dest.writeByte(this.dataValid
                ? (byte) 1
                : (byte) 0);

        dest.writeByte(this.isEmpty
                ? (byte) 1
                : (byte) 0);

        dest.writeString(this.protocolVersion);

        dest.writeByte(this.isV2Protocol
                ? (byte) 1
                : (byte) 0);

        dest.writeByte(this.inetAvailable
                ? (byte) 1
                : (byte) 0);

        dest.writeString(this.diDisplayName);
        dest.writeString(this.diCompany);
        dest.writeInt(this.resultRating);
        dest.writeInt(this.diPositiveCount);
        dest.writeInt(this.diNeutralCount);
        dest.writeInt(this.diNegativeCount);
        dest.writeString(this.diPhoneNumber);
        dest.writeString(this.diPhoneLabel);
        dest.writeString(this.diNotes);
        dest.writeString(this.diNickname);
        dest.writeString(this.diGeoInfo);
        dest.writeString(this.diUserData1);
        dest.writeString(this.diUserData2);
        dest.writeString(this.diUserData3);
        dest.writeString(this.diUserData4);
        dest.writeString(this.diUserData5);
        dest.writeString(this.displayName);
        dest.writeString(this.company);
        dest.writeString(this.rating);
        dest.writeString(this.positiveCount);
        dest.writeString(this.neutralCount);
        dest.writeString(this.negativeCount);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.phoneLabel);
        dest.writeString(this.notes);
        dest.writeString(this.nickname);
        dest.writeString(this.geoInfo);
        dest.writeString(this.userData1);
        dest.writeString(this.userData2);
        dest.writeString(this.userData3);
        dest.writeString(this.userData4);
        dest.writeString(this.userData5);
        dest.writeString(this.number);
        dest.writeString(this.numberE164);
        dest.writeString(this.callId);
        dest.writeString(this.tag);
        dest.writeString(this.requester);
        dest.writeInt(this.intentCount);
        dest.writeInt(this.intentProcessed);

        dest.writeByte(this.hasMultipleIntents
                ? (byte) 1
                : (byte) 0);

        dest.writeLong(this.requestTime);
        dest.writeLong(this.requestDuration);

        dest.writeByte(this.responseCashed
                ? (byte) 1
                : (byte) 0);
    }

    /**
     * Assigned in the static initializer at the end of the class.
     */
    public static final Creator<CisDescription> CREATOR;

    /**
     * The request flags come first, then validity, emptiness and internet availability.
     */
    public boolean captchaRequest;
    public boolean needRerequest;
    public boolean dataValid;
    public boolean isEmpty;
    public boolean inetAvailable;
    /**
     * Fields prefixed "di" hold the looked-up values. They are paired with the unprefixed string
     * fields below, which act as their labels in toString.
     */
    public String  diDisplayName;
    public String  diCompany;
    public int     resultRating;
    /**
     * After Bundle construction these are either all -1 (no counts) or all 0 or more.
     */
    public int     diPositiveCount;
    public int     diNeutralCount;
    public int     diNegativeCount;
    public String  diPhoneNumber;
    public String  diPhoneLabel;
    public String  diNotes;
    public String  diNickname;
    public String  diGeoInfo;
    public String  diUserData1;
    public String  diUserData2;
    public String  diUserData3;
    public String  diUserData4;
    public String  diUserData5;
    /**
     * Label strings shown as the tag in each toString heading. The rating, nickname, displayName
     * and notes labels are also compared with the user-review markers.
     */
    public String  displayName;
    public String  company;
    public String  rating;
    public String  positiveCount;
    public String  neutralCount;
    public String  negativeCount;
    public String  phoneNumber;
    public String  phoneLabel;
    public String  notes;
    public String  nickname;
    public String  geoInfo;
    public String  userData1;
    public String  userData2;
    public String  userData3;
    public String  userData4;
    public String  userData5;
    public String  number;
    public String  numberE164;
    public String  callId;
    public String  tag;
    public String  requester;
    public String  protocolVersion;
    public boolean isV2Protocol;
    public int     intentCount;
    public int     intentProcessed;
    public boolean hasMultipleIntents;
    public long    requestTime;
    public long    requestDuration;
    public boolean responseCashed;

    /**
     * Marker label values; when any one appears in its matching label field, the result is treated
     * as a user review.
     */
    public static final String CIS_USER_REVIEW_RATING =
            "user_review_rating";

    public static final String CIS_USER_REVIEW_CATEGORY =
            "user_review_category";

    public static final String CIS_USER_REVIEW_TITLE =
            "user_review_title";

    public static final String CIS_USER_REVIEW_COMMENT =
            "user_review_comment";

    /**
     * Words that toString prints for the RATING_ codes below.
     */
    public static final String CIS_RATING_POSITIVE =
            "POSITIVE";

    public static final String CIS_RATING_NEUTRAL =
            "NEUTRAL";

    public static final String CIS_RATING_NEGATIVE =
            "NEGATIVE";

    /**
     * The three codes stored in resultRating; any negative value means no rating.
     */
    public static final int RATING_POSITIVE = 0;
    public static final int RATING_NEUTRAL  = 1;
    public static final int RATING_NEGATIVE = 2;

    /**
     * Only this exact version string sets isV2Protocol and lets dataValid stay true.
     */
    public static final String PROTOCOL_V2_VERSION = "2";

    /**
     * Reads the "service_allowed" flag from the private "cis" preferences. It is false until that
     * flag is stored as true.
     */
    public static boolean isServiceAllowed(
            final Context context) {
        return PreferencesProvider.getPreferences(
                Context.MODE_PRIVATE,
                context,
                "cis")
                .getBoolean(
                        "service_allowed",
                        false);
    }

    /**
     * Rewrites each supported di/t extra pair from a CallInfo, and does nothing when callInfo is
     * null. Integer values are stored as strings, which getIntFromBundle later parses back, and
     * each value gets a fixed "oci_" label.
     */
    public static void putOciData(
            final Intent intent,
            final CallInfo callInfo) {
        if (callInfo == null) {
            return;
        }

        // Each pair is removed before it may be re-added, so an empty value or negative number in
        // the new CallInfo clears any stale extra instead of leaving an earlier one in place.
        intent.removeExtra("di_displayname");
        intent.removeExtra("t_displayname");

        final String displayName = callInfo.displayName;

        if (!TextUtils.isEmpty(displayName)) {
            intent.putExtra(
                    "di_displayname",
                    displayName);

            intent.putExtra(
                    "t_displayname",
                    "oci_displayname");
        }

        intent.removeExtra("di_nickname");
        intent.removeExtra("t_nickname");

        final String nickname = callInfo.nickname;

        if (!TextUtils.isEmpty(nickname)) {
            intent.putExtra(
                    "di_nickname",
                    nickname);

            intent.putExtra(
                    "t_nickname",
                    "oci_nickname");
        }

        intent.removeExtra("di_notes");
        intent.removeExtra("t_notes");

        final String notes = callInfo.notes;

        if (!TextUtils.isEmpty(notes)) {
            intent.putExtra(
                    "di_notes",
                    notes);

            intent.putExtra(
                    "t_notes",
                    "oci_notes");
        }

        intent.removeExtra("di_rating");
        intent.removeExtra("t_rating");

        // Only non-negative ratings and counts are written; a negative one leaves the pair
        // removed, which the constructor reads as -1.
        final int rating = callInfo.rating;

        if (rating >= 0) {
            intent.putExtra(
                    "di_rating",
                    String.valueOf(rating));

            intent.putExtra(
                    "t_rating",
                    "oci_rating");
        }

        intent.removeExtra("di_positive_count");
        intent.removeExtra("t_positive_count");

        final int positive = callInfo.positiveCount;

        if (positive >= 0) {
            intent.putExtra(
                    "di_positive_count",
                    String.valueOf(positive));

            intent.putExtra(
                    "t_positive_count",
                    "oci_count_positive");
        }

        intent.removeExtra("di_negative_count");
        intent.removeExtra("t_negative_count");

        final int negative = callInfo.negativeCount;

        if (negative >= 0) {
            intent.putExtra(
                    "di_negative_count",
                    String.valueOf(negative));

            intent.putExtra(
                    "t_negative_count",
                    "oci_count_negative");
        }

        intent.removeExtra("di_neutral_count");
        intent.removeExtra("t_neutral_count");

        final int neutral = callInfo.neutralCount;

        if (neutral >= 0) {
            intent.putExtra(
                    "di_neutral_count",
                    String.valueOf(neutral));

            intent.putExtra(
                    "t_neutral_count",
                    "oci_count_neutral");
        }
    }

    static {
        // Installs the creator that Android uses to rebuild instances from a Parcel.
        CREATOR = new ParcelCreatorFactory(20);
    }
}
