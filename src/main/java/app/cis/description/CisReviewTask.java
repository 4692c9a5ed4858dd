/*
 * Deletes or replaces the user's review of a phone number in the background, then updates local
 * state on the UI thread. doInBackground calls submitReview, which posts JSON built from the
 * activity's original* fields to the delete path of the reviews URL and, unless mode is 0, then
 * posts the saved* fields to the reviews URL itself. onPostExecute runs finishAndNotify, which
 * removes the number's stored record and, in send mode, rebuilds it from the saved fields. It then
 * broadcasts a reset command and finishes the activity. The activity's fields are read while the
 * task runs, not copied when it is created.
 */
package app.cis.description;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import app.calldb.CisRecordStore;
import app.support.CategoryLabels;
import cis.services.CisUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lanlaren.acontactnext.cis.CISReviewActivity;
import ru.lanlaren.acontactnext.webservices.model.WSResponceParserMethods;

public final class CisReviewTask extends AsyncTask {

    public final int mode; // 0 = delete, any other value = send/edit
    /**
     * Source of every value the task posts or stores, and the activity that finishAndNotify closes
     * at the end.
     */
    public final CISReviewActivity activity;

    public CisReviewTask(CISReviewActivity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onPreExecute() {
    }

    /**
     * Runs on the background thread through doInBackground. Within a branch the posts are issued
     * one after another in call order, so a delete always goes out before its matching send.
     */
    public final Boolean submitReview() {
        switch (mode) {
            case 0: { // delete the user's review
                JSONObject deleteBody = new JSONObject();
                try {
                    // The delete body is built from the original* fields rather than the saved*
                    // ones, with the rating encoded through toRatingCode.
                    deleteBody.put("number", activity.normalizedNumber);
                    deleteBody.put("rating", CISReviewActivity.toRatingCode(activity, activity.originalRating));
                    deleteBody.put("categoryId", activity.originalCategory);
                    deleteBody.put("title", activity.originalTitle);
                    deleteBody.put("comment", activity.originalComment);
                    CisUtils.httpPost(
                            CisUtils.getReviewsUrl() + "/delete", deleteBody.toString());
                } catch (JSONException e) {
                    // A JSONException skips the post entirely, but the branch still returns TRUE.
                    Log.e("CIS_CISReviewActivity",
                            "DeleteReviewTask JSONException=" + e.getMessage());
                }
                // The result of the post is not checked, and onPostExecute ignores the return
                // value, so the local cleanup runs whatever the server did.
                return Boolean.TRUE;
            }
            default: { // delete the existing review if there is one, then send the edited version
                // Only in editing mode is the old review deleted first. A JSONException in that
                // delete step is logged and does not stop the send below.
                if (activity.editing) {
                    JSONObject deleteBody = new JSONObject();
                    try {
                        deleteBody.put("number", activity.normalizedNumber);
                        deleteBody.put("rating", CISReviewActivity.toRatingCode(activity, activity.originalRating));
                        deleteBody.put("categoryId", activity.originalCategory);
                        deleteBody.put("title", activity.originalTitle);
                        deleteBody.put("comment", activity.originalComment);
                        CisUtils.httpPost(
                                CisUtils.getReviewsUrl() + "/delete", deleteBody.toString());
                    } catch (JSONException e) {
                        Log.e("CIS_CISReviewActivity",
                                "SendReviewTask delete JSONException=" + e.getMessage());
                    }
                }
                JSONObject sendBody = new JSONObject();
                try {
                    sendBody.put("number", activity.normalizedNumber);
                    // The send body uses the saved* fields, with the rating encoded through the
                    // same toRatingCode as the delete body.
                    sendBody.put("rating", CISReviewActivity.toRatingCode(activity, activity.savedRating));
                    sendBody.put("categoryId", activity.savedCategory);
                    sendBody.put("title", activity.savedTitle);
                    sendBody.put("comment", activity.savedComment);
                    CisUtils.httpPost(CisUtils.getReviewsUrl(), sendBody.toString());
                } catch (JSONException e) {
                    Log.e("CIS_CISReviewActivity",
                            "SendReviewTask JSONException=" + e.getMessage());
                }
                return true;
            }
        }
    }

    @Override
    public final Object doInBackground(Object[] params) {
        switch (mode) {
            case 0:
                return submitReview();
            default:
                return submitReview();
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (mode) {
            case 0: // after delete
                finishAndNotify();
                break;
            default: // after send
                finishAndNotify();
                break;
        }
    }

    /**
     * Post-execute step shared by delete (case 0) and send (other modes):
     * drop the stored record for this number, after a send store the new
     * review as a "ru.lanlaren.cisservice" result, broadcast the
     * "ru.lanlaren.ocireset" intent, then finish the activity.
     */
    public final void finishAndNotify() {
        switch (mode) {
            case 0: {
                // Removes the number's stored record; in delete mode nothing replaces it.
                CisRecordStore.getInstance(activity).deleteByNumber(activity.normalizedNumber);
                Intent resetIntent = new Intent("ru.lanlaren.ocireset");
                // setPackage limits delivery of the reset broadcast to that one package.
                resetIntent.setPackage("ru.lanlaren.whosenumber");
                resetIntent.putExtra("command", "reset");
                // A failing broadcast is only logged, so activity.finish below is still reached.
                try {
                    activity.sendBroadcast(resetIntent);
                } catch (Exception e) {
                    Log.e("CIS_CISReviewActivity", e.toString());
                }
                activity.finish();
                break;
            }
            default: {
                CisRecordStore store = CisRecordStore.getInstance(activity);
                // The old record is removed first, and saveFromIntent at the end writes its
                // replacement.
                store.deleteByNumber(activity.normalizedNumber);
                Intent recordIntent = new Intent("ru.lanlaren.cisservice");
                // This intent is never broadcast; it is only built up and handed to the store as
                // the record's contents.
                recordIntent.setPackage(activity.getPackageName());
                // The parser is reached through getInstance(1) at every step. Its items are reset
                // here, filled by the four calls below, then copied into the intent, and that
                // order must hold.
                WSResponceParserMethods.getInstance(1)
                        .initProcessResponceDataItems();
                WSResponceParserMethods.getInstance(1)
                        .setResponseDataItemValue(
                                1,
                                "", activity.savedTitle, "user_review_title", true);
                WSResponceParserMethods.getInstance(1)
                        .setResponseDataItemValue(
                                8,
                                "", activity.savedComment, "user_review_comment", true);
                // The category is stored as its display label from CategoryLabels, not as the
                // numeric id.
                WSResponceParserMethods.getInstance(1)
                        .setResponseDataItemValue(
                                9,
                                "", CategoryLabels.getCategoryLabel(activity, activity.savedCategory),
                                "user_review_category", true);
                // The rating is stored as the plain decimal string of savedRating without
                // toRatingCode, e.g. 2 gives "2".
                WSResponceParserMethods.getInstance(1)
                        .setResponseDataItemValue(
                                16,
                                "", String.valueOf(activity.savedRating),
                                "user_review_rating", true);
                recordIntent.putExtra("number", activity.normalizedNumber);
                // These extras fill in a result intent with fixed values: no call id, tag or
                // requester, no internet flag, protocol "2", zero duration, the current time, and
                // valid, uncached data.
                recordIntent.putExtra("callid", (String) null);
                recordIntent.putExtra("tag", (String) null);
                recordIntent.putExtra("inetavailable", false);
                recordIntent.putExtra("requester", (String) null);
                recordIntent.putExtra("protocol_version", "2");
                recordIntent.putExtra("request_time", System.currentTimeMillis());
                recordIntent.putExtra("request_duration", 0L);
                recordIntent.putExtra("data_valid", true);
                recordIntent.putExtra("needrerequest", false);
                recordIntent.putExtra("captcharequest", false);
                recordIntent.putExtra("response_cashed", false);
                WSResponceParserMethods.getInstance(1)
                        .putResponseDataItemsResultsToIntent(recordIntent);
                recordIntent.putExtra("intent_count", 1);
                recordIntent.putExtra("intent_processed", 1);
                // Called last, so every extra and every copied item is present when the store
                // receives the intent.
                store.saveFromIntent(recordIntent);
                Intent resetIntent = new Intent("ru.lanlaren.ocireset");
                resetIntent.setPackage("ru.lanlaren.whosenumber");
                resetIntent.putExtra("command", "reset");
                try {
                    activity.sendBroadcast(resetIntent);
                } catch (Exception e) {
                    Log.e("CIS_CISReviewActivity", e.toString());
                }
                // Reached whether or not sending the broadcast threw.
                activity.finish();
                break;
            }
        }
    }
}
