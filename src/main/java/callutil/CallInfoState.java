package callutil;

import android.content.Context;
import android.text.TextUtils;

import app.cis.description.CisDescription;
import callinfo.CallInfo;
import callrecord.CallRecord;
import mnp.MNPDescription;
import ru.lanlaren.whosenumber.R;

/**
 * Merged caller data. The *Set flags describe only the last applyInfo call, and the *Changed flags
 * only the last applyDetails call. Field values stay from earlier calls when not overwritten.
 */
public final class CallInfoState {
    public CisDescription callerInfo;
    public CallInfo reviewDetails;
    public CallRecord summaryDetails;
    public MNPDescription ratingDetails;
    
    public String title;
    public String operator;
    public String region;
    public String label;
    public String name;
    public String company;
    
    public boolean titleSet;
    public boolean operatorSet;
    public boolean regionSet;
    public boolean labelSet;
    public boolean summarySet;
    public boolean reviewChanged;
    public boolean nameSet;
    public boolean companySet;
    
    public boolean operatorChanged;
    public boolean regionChanged;

    /**
     * Flags are cleared first, so an empty callerInfo leaves all of them false.
     */
    public final void applyInfo(Context context, boolean ignoreRatings) {
        reviewChanged = false;
        titleSet = false;
        operatorSet = false;
        regionSet = false;
        labelSet = false;
        summarySet = false;
        nameSet = false;
        companySet = false;

        if (callerInfo == null || callerInfo.empty) return;

        if (!ignoreRatings) {
            if (!TextUtils.isEmpty(callerInfo.title)) {
                title = callerInfo.title;
                titleSet = true;
            }
            if (!TextUtils.isEmpty(callerInfo.operator)) {
                operator = callerInfo.operator;
                operatorSet = true;
            }
            if (!TextUtils.isEmpty(callerInfo.region)) {
                region = callerInfo.region;
                regionSet = true;
            }
        }

        // "/callerid.example/" is never shown. "/callfilter.app/" is replaced by the localized
        // text, still inside slashes, but only when a context is given; otherwise the raw label is
        // used.
        if (!TextUtils.isEmpty(callerInfo.label) && !"/callerid.example/".equals(callerInfo.label)) {
            label = (context != null && "/callfilter.app/".equals(callerInfo.label))
                ? ("/" + context.getString(R.string.based_on_reviews_from_callfilter_app) + "/")
                : callerInfo.label;
            labelSet = true;
        }

        // Geo info replaces the summary record and clears ratingDetails, so updateSummary uses
        // only record.format().
        if (!TextUtils.isEmpty(callerInfo.geoInfo)) {
            String remotePhone = callerInfo.numberCanonical;
            String remoteE164 = callerInfo.numberE164;
            String callId = callerInfo.callId;
            String geoInfo = callerInfo.geoInfo;

            CallRecord summaryDetails = new CallRecord();
            summaryDetails.initialized = true;
            summaryDetails.uniqueId = null;
            summaryDetails.geoInfo = geoInfo;
            summaryDetails.showResult = false;
            summaryDetails.remoteNumber = null;
            summaryDetails.localNumber = null;
            summaryDetails.remoteNumberCanonical = remotePhone;
            summaryDetails.remoteNumberE164 = remoteE164;
            summaryDetails.callId = callId;
            summaryDetails.version = "1";
            summaryDetails.complete = true;
            summaryDetails.callTime = 0;
            summaryDetails.serviceId = 0;
            summaryDetails.cached = false;
            summaryDetails.empty = false;

            this.summaryDetails = summaryDetails;

            this.ratingDetails = null;
            summarySet = true;
        }

        if (!TextUtils.isEmpty(callerInfo.name)) {
            name = callerInfo.name;
            nameSet = true;
        }
        if (!TextUtils.isEmpty(callerInfo.company)) {
            company = callerInfo.company;
            companySet = true;
        }

        if (!ignoreRatings) {
            CallInfo existing = reviewDetails;
            // A review is built from CIS only when it has a rating, the current review is missing
            // or not authoritative, and there is a title or operator.
            if (callerInfo.rating >= 0 && (existing == null || !existing.authoritative)
                    && (!TextUtils.isEmpty(callerInfo.title) || !TextUtils.isEmpty(callerInfo.operator))) {
                CallInfo ci = new CallInfo();
                ci.initialized = true;
                ci.forceNegative = false;
                ci.numberCanonical = callerInfo.numberCanonical;
                ci.number = callerInfo.number;
                ci.numberE164 = callerInfo.numberE164;
                ci.callId = callerInfo.callId;
                ci.version = "3";
                ci.complete = true;
                ci.rating = callerInfo.rating;
                ci.positiveCount = callerInfo.positiveCount;
                ci.neutralCount = callerInfo.neutralCount;
                ci.negativeCount = callerInfo.negativeCount;
                // Each of title and operator stands in for the other when one is empty. Example:
                // title empty and operator "X" make both title and subtitle "X".
                ci.originalTitle = TextUtils.isEmpty(callerInfo.title) ? callerInfo.operator : callerInfo.title;
                ci.originalSubtitle = TextUtils.isEmpty(callerInfo.operator) ? callerInfo.title : callerInfo.operator;
                ci.showCounts = true;
                ci.title = ci.originalTitle;
                ci.subtitle = ci.originalSubtitle;
                ci.extraTitle = null;
                ci.extraSubtitle = null;
                ci.authoritative = false;
                ci.extraNote = null;
                ci.extraSource = null;
                ci.source = 2;
                ci.empty = false;
                ci.timestamp = 0;
                reviewDetails = ci;
                reviewChanged = true;
            }
        }
    }

    public final void applyDetails() {
        operatorChanged = false;
        regionChanged = false;

        // Only reviews with source 1 supply operator and region; reviews built in applyInfo have
        // source 2.
        if (reviewDetails == null || reviewDetails.empty || reviewDetails.source != 1) return;

        if (!TextUtils.isEmpty(reviewDetails.description)) {
            operator = reviewDetails.description;
            operatorChanged = true;
        }
        if (!TextUtils.isEmpty(reviewDetails.subtitle)) {
            region = reviewDetails.subtitle;
            regionChanged = true;
        }
    }
}
