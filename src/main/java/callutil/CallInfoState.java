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

        if (callerInfo == null || callerInfo.isEmpty) return;

        if (!ignoreRatings) {
            if (!TextUtils.isEmpty(callerInfo.diDisplayName)) {
                title = callerInfo.diDisplayName;
                titleSet = true;
            }
            if (!TextUtils.isEmpty(callerInfo.diNickname)) {
                operator = callerInfo.diNickname;
                operatorSet = true;
            }
            if (!TextUtils.isEmpty(callerInfo.diNotes)) {
                region = callerInfo.diNotes;
                regionSet = true;
            }
        }

        // "/callerid.example/" is never shown. "/callfilter.app/" is replaced by the localized
        // text, still inside slashes, but only when a context is given; otherwise the raw label is
        // used.
        if (!TextUtils.isEmpty(callerInfo.diCompany) && !"/callerid.example/".equals(callerInfo.diCompany)) {
            label = (context != null && "/callfilter.app/".equals(callerInfo.diCompany))
                ? ("/" + context.getString(R.string.based_on_reviews_from_callfilter_app) + "/")
                : callerInfo.diCompany;
            labelSet = true;
        }

        // Geo info replaces the summary record and clears ratingDetails, so updateSummary uses
        // only record.format().
        if (!TextUtils.isEmpty(callerInfo.diGeoInfo)) {
            String remotePhone = callerInfo.number;
            String remoteE164 = callerInfo.numberE164;
            String callId = callerInfo.callId;
            String geoInfo = callerInfo.diGeoInfo;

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

        if (!TextUtils.isEmpty(callerInfo.diPhoneNumber)) {
            name = callerInfo.diPhoneNumber;
            nameSet = true;
        }
        if (!TextUtils.isEmpty(callerInfo.diPhoneLabel)) {
            company = callerInfo.diPhoneLabel;
            companySet = true;
        }

        if (!ignoreRatings) {
            CallInfo existing = reviewDetails;
            // A review is built from CIS only when it has a rating, the current review is missing
            // or not authoritative, and there is a title or operator.
            if (callerInfo.resultRating >= 0 && (existing == null || !existing.authoritative)
                    && (!TextUtils.isEmpty(callerInfo.diDisplayName) || !TextUtils.isEmpty(callerInfo.diNickname))) {
                CallInfo ci = new CallInfo();
                ci.initialized = true;
                ci.forceNegative = false;
                ci.numberCanonical = callerInfo.number;
                ci.number = callerInfo.number;
                ci.numberE164 = callerInfo.numberE164;
                ci.callId = callerInfo.callId;
                ci.version = "3";
                ci.complete = true;
                ci.rating = callerInfo.resultRating;
                ci.positiveCount = callerInfo.diPositiveCount;
                ci.neutralCount = callerInfo.diNeutralCount;
                ci.negativeCount = callerInfo.diNegativeCount;
                // Each of title and operator stands in for the other when one is empty. Example:
                // title empty and operator "X" make both title and subtitle "X".
                ci.originalTitle = TextUtils.isEmpty(callerInfo.diDisplayName) ? callerInfo.diNickname : callerInfo.diDisplayName;
                ci.originalSubtitle = TextUtils.isEmpty(callerInfo.diNickname) ? callerInfo.diDisplayName : callerInfo.diNickname;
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
