/*
 * Collects the caller-id description, review, summary record and MNP data for one number, and
 * derives the display strings the overlay shows. applyInfo and applyDetails each clear their own
 * change flags on entry and raise a flag for every field they set. CallInfoOverlay reads those
 * flags right after the call to decide which views to refresh. The derived strings are never
 * cleared here, so a field that a later call does not set keeps its earlier value.
 */
package callutil;

import android.content.Context;
import android.text.TextUtils;

import app.cis.description.CisDescription;
import callinfo.CallInfo;
import callrecord.CallRecord;
import mnp.MNPDescription;
import ru.lanlaren.whosenumber.R;

public final class CallInfoState {
    public CisDescription callerInfo;
    public CallInfo reviewDetails;
    public CallRecord summaryDetails;
    /**
     * Set to null by applyInfo whenever it builds a summary record from geo info.
     */
    public MNPDescription ratingDetails;
    
    public String title;
    public String operator;
    public String region;
    public String label;
    public String name;
    public String company;
    
    /**
     * Change flags owned by applyInfo; all are reset at its start.
     */
    public boolean titleSet;
    public boolean operatorSet;
    public boolean regionSet;
    public boolean labelSet;
    public boolean summarySet;
    public boolean reviewChanged;
    public boolean nameSet;
    public boolean companySet;
    
    /**
     * Change flags owned by applyDetails; both are reset at its start.
     */
    public boolean operatorChanged;
    public boolean regionChanged;

    public final void applyInfo(Context context, boolean ignoreRatings) {
        reviewChanged = false;
        titleSet = false;
        operatorSet = false;
        regionSet = false;
        labelSet = false;
        summarySet = false;
        nameSet = false;
        companySet = false;

        // Without a usable description every flag stays false, so the overlay refreshes nothing.
        if (callerInfo == null || callerInfo.isEmpty) return;

        // ignoreRatings suppresses title, operator and region as well as the rating review; label,
        // summary, name and company are still taken.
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

        // One specific company value is skipped entirely, and another is replaced by a localized
        // string wrapped in slashes; any other value is used as is. Without a context the
        // replacement cannot be made, so the raw value is kept.
        if (!TextUtils.isEmpty(callerInfo.diCompany) && !"/callerid.example/".equals(callerInfo.diCompany)) {
            label = (context != null && "/callfilter.app/".equals(callerInfo.diCompany))
                ? ("/" + context.getString(R.string.based_on_reviews_from_callfilter_app) + "/")
                : callerInfo.diCompany;
            labelSet = true;
        }

        // Geo info becomes a synthetic summary record; ratingDetails is dropped, so updateSummary
        // takes its record-only branch.
        if (!TextUtils.isEmpty(callerInfo.diGeoInfo)) {
            String remotePhone = callerInfo.number;
            String remoteE164 = callerInfo.numberE164;
            String callId = callerInfo.callId;
            String geoInfo = callerInfo.diGeoInfo;

            CallRecord summary = new CallRecord();
            summary.initialized = true;
            summary.uniqueId = null;
            summary.geoInfo = geoInfo;
            summary.showResult = false;
            summary.remoteNumber = null;
            summary.localNumber = null;
            summary.remoteNumberCanonical = remotePhone;
            summary.remoteNumberE164 = remoteE164;
            summary.callId = callId;
            summary.version = "1";
            summary.complete = true;
            summary.callTime = 0;
            summary.serviceId = 0;
            summary.cached = false;
            summary.empty = false;

            this.summaryDetails = summary;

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
            // A rating review is built only for a non-negative resultRating, when no authoritative
            // review is stored and a display name or nickname exists. The title prefers the
            // display name and the subtitle prefers the nickname, each falling back to the other.
            // An empty display name with nickname X gives title X and subtitle X.
            if (callerInfo.resultRating >= 0 && (existing == null || !existing.authoritative)
                    && (!TextUtils.isEmpty(callerInfo.diDisplayName) || !TextUtils.isEmpty(callerInfo.diNickname))) {
                CallInfo review = new CallInfo();
                review.initialized = true;
                review.forceNegative = false;
                review.numberCanonical = callerInfo.number;
                review.number = callerInfo.number;
                review.numberE164 = callerInfo.numberE164;
                review.callId = callerInfo.callId;
                review.version = "3";
                review.complete = true;
                review.rating = callerInfo.resultRating;
                review.positiveCount = callerInfo.diPositiveCount;
                review.neutralCount = callerInfo.diNeutralCount;
                review.negativeCount = callerInfo.diNegativeCount;
                review.originalTitle = TextUtils.isEmpty(callerInfo.diDisplayName) ? callerInfo.diNickname : callerInfo.diDisplayName;
                review.originalSubtitle = TextUtils.isEmpty(callerInfo.diNickname) ? callerInfo.diDisplayName : callerInfo.diNickname;
                review.showCounts = true;
                review.title = review.originalTitle;
                review.subtitle = review.originalSubtitle;
                review.extraTitle = null;
                review.extraSubtitle = null;
                review.authoritative = false;
                review.extraNote = null;
                review.extraSource = null;
                // With source 2, applyDetails, which acts only on source 1, leaves operator and
                // region alone for this review.
                review.source = 2;
                review.empty = false;
                review.timestamp = 0;
                reviewDetails = review;
                reviewChanged = true;
            }
        }
    }

    /**
     * Copies a source-1 review's description into operator and its subtitle into region, raising
     * the changed flag for each non-empty value.
     */
    public final void applyDetails() {
        operatorChanged = false;
        regionChanged = false;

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
