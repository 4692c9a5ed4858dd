/*
 * Answers an intent asking about a phone number by broadcasting a reply intent to the requesting
 * package. onCreate obtains the DatabaseRegistry. onHandleIntent normalizes the number, and looks
 * it up in that registry only when CisRecordStore has no rating for it (-1). It then turns the
 * stored counts into a rating. The reply echoes the request's number, callid and tag, and uses -1
 * counts and empty strings wherever nothing was found.
 */
package ru.lanlaren.acontactnext.oci;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import numbers.NumberUtils;

import app.offlinedb.DatabaseRegistry;
import offlinedb.OfflineRecord;

import app.calldb.CisRecordStore;
import app.support.CategoryLabels;

public class OCIService
        extends IntentService {
    //
    // Members
    //

    public DatabaseRegistry store;

    //
    // Constructor
    //

    public OCIService() {
        super("OCIService");
    }

    //
    // Service implementation
    //

    public final void onCreate() {
        super.onCreate();
        store = DatabaseRegistry.getInstance(this);
    }

    public final void onDestroy() {
        super.onDestroy();
    }

    public final int onStartCommand(Intent intent, int startFlags, int startId) {
        return super.onStartCommand(intent, startFlags, startId);
    }

    //
    // Intent processing
    //

    public final void onHandleIntent(Intent intent) {
        // These defaults are what the reply carries when no registry record is used: -1 for the
        // rating and counts, empty texts and a zero timestamp.
        int rating = -1;
        int positiveCount = -1;
        int neutralCount = -1;
        int negativeCount = -1;
        String category = "";
        String title = "";
        String description = "";
        long timestamp = 0L;

        String number = intent != null ? intent.getStringExtra("number") : null;
        boolean dataValid = !TextUtils.isEmpty(number);
        // numberE164 keeps the raw empty or null value when no number was given.
        String numberE164 = dataValid ? NumberUtils.normalizeNumber(this, number) : number;

        if (intent == null)
            return;

        String packageName = intent.getStringExtra("package");
        // Without a package name there is no reply target, so the request is dropped.
        if (TextUtils.isEmpty(packageName))
            return;
        String callId = intent.getStringExtra("callid");
        String tag = intent.getStringExtra("tag");
        if (dataValid)
        {
            try {
                // Offline data is only looked up for numbers without a stored rating
                if (CisRecordStore.getInstance(this).getRating(numberE164) == -1) {
                    OfflineRecord record = store.lookup(numberE164);
                    if (record != null) {
                        dataValid = true;
                        negativeCount = record.negativeCount;
                        positiveCount = record.positiveCount;
                        neutralCount = record.neutralCount;
                        // The rating is 2 when negatives outnumber the other two counts combined,
                        // 0 when positives do, and 1 otherwise. For example, 5 negative, 1
                        // positive and 2 neutral give 2, while 2, 2 and 2 give 1.
                        if (negativeCount > positiveCount + neutralCount)
                            rating = 2;
                        else if (positiveCount > neutralCount + negativeCount)
                            rating = 0;
                        else
                            rating = 1;
                        // The stored category code is turned into display text through
                        // CategoryLabels.
                        category = CategoryLabels.getCategoryLabel(this, record.category);
                        title = record.title;
                        description = record.description;
                        timestamp = record.timestamp;
                    } else {
                        dataValid = true;
                    }
                } else {
                    dataValid = true;
                }
            } catch (Exception exception) {
                Log.e("OCIService", "onHandleIntent Exception=" + exception.getMessage());
                // A lookup failure marks the reply invalid, but the reply is still sent with
                // whatever fields were set before the failure.
                dataValid = false;
            }
        }
        else {
            // A request without a number is still answered as valid, with all default values.
            dataValid = true;
        }

        try {
            Intent reply = new Intent("ru.lanlaren.ociservice");
            // setPackage limits the broadcast to the requesting app.
            reply.setPackage(packageName);
            reply.putExtra("number", number);
            reply.putExtra("numbere164", numberE164);
            reply.putExtra("callid", callId);
            reply.putExtra("tag", tag);

            reply.putExtra("protocol_version", "3");
            reply.putExtra("data_valid", dataValid);
            // should_block is false in every reply.
            reply.putExtra("should_block", false);

            reply.putExtra("community_category", category);
            reply.putExtra("community_title", title);
            reply.putExtra("community_description", description);
            reply.putExtra("community_rating", rating);
            reply.putExtra("community_positive_count", positiveCount);
            reply.putExtra("community_neutral_count", neutralCount);
            reply.putExtra("community_negative_count", negativeCount);

            reply.putExtra("blacklist_title", "");
            reply.putExtra("blacklist_description", "");

            reply.putExtra("featured_title","");

            reply.putExtra("contact_title", "");

            reply.putExtra("community_ts", timestamp);

            // Errors while building or sending the reply are discarded, and the requester then
            // gets no answer.
            sendBroadcast(reply);
        } catch (Exception ignored) {

        }
    }
}
