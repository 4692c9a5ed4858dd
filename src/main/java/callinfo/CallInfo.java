/*
 * Holds one number's caller-ID result. The Bundle constructor maps a reply's extras onto fields
 * and derives the flags, the static methods check for and start the lookup service, and Parcelable
 * lets an instance travel inside an Intent or Bundle. Only part of the state survives a parcel
 * round trip: numbers, names, notes, title, description, rating, the three counts, timestamp and
 * dataValid. noData and empty are recomputed on read, while subtitle, callId, timeout,
 * initialized, complete, showCounts and the rest come back at their defaults.
 */
package callinfo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

/**
 * Offline caller-ID data for one number: the reply of OCIService (broadcast
 * ru.lanlaren.ociservice), or a review built from other lookups (CallInfoState). Counts and
 * rating are -1 when there is no data; rating 0 positive, 1 neutral, 2 negative.
 */
public final class CallInfo implements Parcelable {
    public boolean initialized;
    public boolean dataValid;
    /**
     * noData and empty start true, so an instance from the no-argument constructor counts as
     * having no data until it is filled.
     */
    public boolean noData = true;
    public boolean empty = true;
    public boolean complete;
    public boolean authoritative;
    public boolean forceNegative;
    public boolean showCounts;
    public boolean needRerequest;
    public String number;
    public String numberE164;
    public String numberCanonical;
    public String expectedNumber;
    public String callId;
    public String version;
    public int source;
    public int rating = -1;
    public int resultCode = -1;
    public int positiveCount = -1;
    public int neutralCount = -1;
    public int negativeCount = -1;
    public String title;
    public String subtitle;
    public String description;
    public String originalTitle;
    public String originalSubtitle;
    public String extraTitle;
    public String extraSubtitle;
    public String extraNote;
    public String extraSource;
    public String displayName;
    public String nickname;
    public String notes;
    // time of the data (ms); 0 when unknown. A review older than it gives way to newer lookups.
    public long timestamp;
    public long cacheTime;
    public long timeout;

    public CallInfo() {
    }

    /**
     * Missing string extras become null, and missing numbers and booleans take the defaults given
     * here.
     */
    public CallInfo(Bundle extras) {
        initialized = true;
        number = extras.getString("number");
        numberE164 = extras.getString("numbere164");
        // The canonical form is simply the E.164 value; no separate extra is read for it.
        numberCanonical = numberE164;
        callId = extras.getString("callid");
        // startRequest sends the same tag under both callid and tag, so callId and expectedNumber
        // hold it when the reply echoes those extras.
        expectedNumber = extras.getString("tag");
        version = extras.getString("protocol_version");
        dataValid = extras.getBoolean("data_valid", false);
        needRerequest = extras.getBoolean("should_block", false);
        rating = extras.getInt("community_rating", -1);
        // resultCode mirrors the rating, so it is also -1 when the reply carries none.
        resultCode = rating;
        positiveCount = extras.getInt("community_positive_count", -1);
        neutralCount = extras.getInt("community_neutral_count", -1);
        negativeCount = extras.getInt("community_negative_count", -1);
        String category = extras.getString("community_category");
        title = extras.getString("community_title");
        // Example: with no title and category "Spam", title and subtitle are both "Spam". With
        // title "X", the title stays "X" and the subtitle is still "Spam".
        if (TextUtils.isEmpty(title)) title = category;
        subtitle = category;
        description = extras.getString("community_description");
        // The originals are snapshots of the title and subtitle as derived just above.
        originalTitle = title;
        originalSubtitle = subtitle;
        timestamp = extras.getLong("community_ts", 0L);
        // Cache time and timeout both start from the data time, so all three has* checks agree for
        // a fresh reply: true when community_ts was positive, and false when it was missing or 0.
        cacheTime = timestamp;
        timeout = timestamp;
        // A reply flagged invalid or carrying no rating has no data. Example: data_valid true with
        // rating -1 still gives noData, empty and hidden counts, while complete is true.
        noData = !dataValid || rating == -1;
        empty = noData;
        complete = dataValid;
        showCounts = !noData;
    }

    /**
     * Zero or a negative value counts as unknown.
     */
    public boolean hasTimestamp() {
        return timestamp > 0L;
    }

    public boolean hasCacheTime() {
        return cacheTime > 0L;
    }

    public boolean hasOwnTimeout() {
        return timeout > 0L;
    }

    private static ComponentName component() {
        // the service ships in this app, whose id is the package of its R class
        return new ComponentName(ru.lanlaren.whosenumber.R.class.getPackage().getName(),
                "ru.lanlaren.acontactnext.oci.OCIService");
    }

    /**
     * Only NameNotFoundException, thrown when no such service is declared, becomes false; any
     * other exception propagates to the caller.
     */
    public static boolean isInstalled(PackageManager pm) {
        try {
            pm.getServiceInfo(component(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Performs the same test as isInstalled; the presence of the service is the only condition.
     */
    public static boolean isSupported(PackageManager pm) {
        return isInstalled(pm);
    }

    /**
     * Asks OCIService for the number; the reply broadcast goes to callerPackage with tag echoed.
     * false when the service could not be started.
     */
    public static boolean startRequest(Context context, String callerPackage, String number, String tag) {
        // The explicit component means only that one service can receive the request.
        Intent intent = new Intent();
        intent.setComponent(component());
        intent.putExtra("number", number);
        intent.putExtra("package", callerPackage);
        intent.putExtra("callid", tag);
        intent.putExtra("tag", tag);
        try {
            // startService returns null when the service does not exist. It can also throw, for
            // example a SecurityException, or on API 26 and later an IllegalStateException for a
            // background start. Both the null and the exception give false.
            return context.startService(intent) != null;
        } catch (Exception e) {
            Log.e("CallInfo", e.toString());
            return false;
        }
    }

    /**
     * Alias of startRequest, with the same arguments and result.
     */
    public static boolean tryLookup(Context context, String callerPackage, String number, String tag) {
        return startRequest(context, callerPackage, number, tag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(number);
        out.writeString(numberE164);
        out.writeString(displayName);
        out.writeString(nickname);
        out.writeString(notes);
        out.writeString(title);
        out.writeString(description);
        out.writeInt(rating);
        out.writeInt(positiveCount);
        out.writeInt(neutralCount);
        out.writeInt(negativeCount);
        out.writeLong(timestamp);
        // The boolean travels as an int, 1 or 0, and any non-zero value reads back as true.
        out.writeInt(dataValid ? 1 : 0);
    }

    public static final Parcelable.Creator<CallInfo> CREATOR = new Parcelable.Creator<CallInfo>() {
        @Override
        public CallInfo createFromParcel(Parcel in) {
            CallInfo info = new CallInfo();
            info.number = in.readString();
            info.numberE164 = in.readString();
            info.displayName = in.readString();
            info.nickname = in.readString();
            info.notes = in.readString();
            info.title = in.readString();
            info.description = in.readString();
            info.rating = in.readInt();
            info.positiveCount = in.readInt();
            info.neutralCount = in.readInt();
            info.negativeCount = in.readInt();
            info.timestamp = in.readLong();
            info.dataValid = in.readInt() != 0;
            // The same rule as the Bundle constructor rebuilds the derived flags from the restored
            // rating and validity.
            info.noData = !info.dataValid || info.rating == -1;
            info.empty = info.noData;
            return info;
        }

        @Override
        public CallInfo[] newArray(int size) {
            return new CallInfo[size];
        }
    };
}
