/*
 * Holds the views of one call-log row and merges the caller details that arrive for it from
 * separate sources into a CallInfoState. On each bind the adapter resets the holder through the
 * set methods. It then calls bindLookup for caller info and bindSpam for review data, and fills
 * geo and MNP data directly, in whatever order results come. bindLookup and bindSpam compare the
 * caller info's request time with the review's cache threshold to decide which one fills the
 * shared fields. Both fall back to showNoInfo only when no other enabled source can still fill the
 * row.
 */
package app.permissions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callinfo.CallInfo;
import callrecord.CallRecord;
import app.cis.description.CisDescription;
import app.offlinedb.DatabaseRegistry;
import callutil.CallInfoState;
import mnp.MNPDescription;
import ru.lanlaren.whosenumber.R;

public final class CallLogViewHolder {
    /**
     * rowId and timestamp identify the row and the cursor swap this holder was last bound to;
     * lookups compare them to discard late results.
     */
    public long rowId;
    public long timestamp;

    public String number;
    /**
     * Set from the fragment's contacts cache or by ContactLookupTask.
     */
    public boolean hasContact;

    public LinearLayout sectionLayout;
    public TextView sectionTitle;
    public TextView phoneNumber;
    public TextView phoneLabel;
    public TextView incallName;

    public ImageView addOrEditIcon;
    public LinearLayout labelAndNumberLayout;
    /**
     * Copied from the fragment on every bind.
     */
    public boolean ociEnabled, cisEnabled;

    /**
     * Null until the first caller, review, geo or MNP result for the current row; the adapter
     * resets it to null on each bind.
     */
    public CallInfoState bindState;

    public TextView nickname;
    public TextView orgTitle;
    public TextView geoInfo;
    public TextView customInfo;

    public ImageView positiveIcon;
    public TextView  positiveCount;
    public ImageView neutralIcon;
    public TextView  neutralCount;
    public ImageView negativeIcon;
    public TextView  negativeCount;

    public CallLogAdapter adapter;
    /**
     * Icons shared from the adapter, not owned by this holder.
     */
    public Drawable thumbUpDrawable;
    public Drawable thumbDownDrawable;
    public Drawable thumbsUpDownDrawable;
    public Drawable noInfoDrawable;

    /**
     * Shows a name on the name line, hides and clears the line when value is null or empty, and
     * removes the line's icon in both cases.
     */
    public final void setNameText(String value, CallInfo review) {
        if (!TextUtils.isEmpty(value)) {
            // a non-empty review already owns the name line
            if ((review != null) && !review.empty) {
                return;
            }
            incallName.setVisibility(View.VISIBLE);
            incallName.setText(value);
        } else {
            incallName.setVisibility(View.GONE);
            incallName.setText(null);
        }
        incallName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    public final void setNicknameText(String value) {
        if (!TextUtils.isEmpty(value)) {
            nickname.setText(value);
            nickname.setVisibility(View.VISIBLE);
        } else {
            nickname.setText(null);
            nickname.setVisibility(View.GONE);
        }
    }

    public final void setCustomInfo(String value) {
        if (!TextUtils.isEmpty(value)) {
            customInfo.setText(value);
            customInfo.setVisibility(View.VISIBLE);
        } else {
            customInfo.setText(null);
            customInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the top two lines: the first argument goes to phoneNumber and the second to
     * phoneLabel, and the enclosing layout is hidden only when both are empty. A hidden phoneLabel
     * keeps its old text, and its call-type icon is not touched here.
     */
    public final void setNameLines(String number, String operator) {
        boolean hasName = !TextUtils.isEmpty(number);
        boolean hasOperator = !TextUtils.isEmpty(operator);
        labelAndNumberLayout.setVisibility(hasName || hasOperator ? View.VISIBLE : View.GONE);

        if (!hasName) {
            phoneNumber.setText(null);
            phoneNumber.setVisibility(View.GONE);
        } else {
            phoneNumber.setText(number);
            phoneNumber.setVisibility(View.VISIBLE);
        }

        if (hasOperator) {
            phoneLabel.setText(operator);
            phoneLabel.setVisibility(View.VISIBLE);
        } else {
            phoneLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Shows review data on the name line: the title, a rating icon and up to three vote counts. A
     * null or empty review hides the counts and leaves the name line as it was. Ratings map as
     * follows: 0 to thumb up, 2 to thumb down, and any other non-negative value, such as 1 or 3,
     * to the mixed icon.
     */
    public final void bindServiceCounts(CallInfo info) {
        if (info == null || info.empty) {
            positiveIcon.setVisibility(View.GONE);
            positiveCount.setVisibility(View.GONE);
            negativeIcon.setVisibility(View.GONE);
            negativeCount.setVisibility(View.GONE);
            neutralIcon.setVisibility(View.GONE);
            neutralCount.setVisibility(View.GONE);

        } else {
            this.incallName.setText(info.title);
            this.incallName.setVisibility(View.VISIBLE);
            // forceNegative takes priority over rating and uses the same icon as rating 2. A negative rating
            // shows no icon at all.
            if (info.forceNegative) {
                this.incallName.setCompoundDrawablesWithIntrinsicBounds(thumbDownDrawable, null, null, null);
            } else if (info.rating <0) {
                this.incallName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                switch (info.rating) {
                    case 0:
                        this.incallName.setCompoundDrawablesWithIntrinsicBounds(thumbUpDrawable, null, null, null);
                        break;
                    case 2:
                        this.incallName.setCompoundDrawablesWithIntrinsicBounds(thumbDownDrawable, null, null, null);
                        break;
                    default:
                        this.incallName.setCompoundDrawablesWithIntrinsicBounds(thumbsUpDownDrawable, null, null, null);
                        break;
                }
            }
            // Each count pair shows only when its value is zero or more. For example, positive 5,
            // negative -1 and neutral 0 show "5" and "0" with the negative pair hidden.
            if (info.showCounts) {
                if (info.positiveCount >= 0) {
                    positiveIcon.setVisibility(View.VISIBLE);
                    positiveCount.setVisibility(View.VISIBLE);
                    positiveCount.setText(String.valueOf(info.positiveCount));
                } else {
                    positiveIcon.setVisibility(View.GONE);
                    positiveCount.setVisibility(View.GONE);
                }
                if (info.negativeCount >= 0) {
                    negativeIcon.setVisibility(View.VISIBLE);
                    negativeCount.setVisibility(View.VISIBLE);
                    negativeCount.setText(String.valueOf(info.negativeCount));
                } else {
                    negativeIcon.setVisibility(View.GONE);
                    negativeCount.setVisibility(View.GONE);
                }
                if (info.neutralCount >= 0) {
                    neutralIcon.setVisibility(View.VISIBLE);
                    neutralCount.setVisibility(View.VISIBLE);
                    neutralCount.setText(String.valueOf(info.neutralCount));
                } else {
                    neutralIcon.setVisibility(View.GONE);
                    neutralCount.setVisibility(View.GONE);
                }
            } else {
                positiveIcon.setVisibility(View.GONE);
                positiveCount.setVisibility(View.GONE);
                negativeIcon.setVisibility(View.GONE);
                negativeCount.setVisibility(View.GONE);
                neutralIcon.setVisibility(View.GONE);
                neutralCount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the location line from whichever of the geo summary and MNP details are present:
     * summary alone uses format(), details alone uses formatShort(), and both use
     * details.formatWith(summary). With neither, or an empty result, the line is hidden.
     */
    public final void bindGeoInfo(CallRecord summary, MNPDescription details) {
        String values = null;
        if ((summary != null) && (details == null)) {
            values = summary.format();
        } else if ((details != null) && (summary == null)) {
            values = details.formatShort();
        } else if ((summary != null) && (details != null)) {
            values = details.formatWith(summary);
        }
        if (!TextUtils.isEmpty(values)) {
            geoInfo.setText(values);
            geoInfo.setVisibility(View.VISIBLE);
        } else {
            geoInfo.setText(null);
            geoInfo.setVisibility(View.GONE);
        }
    }

    public final void setOrgTitle(String value) {
        if (!TextUtils.isEmpty(value)) {
            orgTitle.setText(value);
            orgTitle.setVisibility(View.VISIBLE);
        } else {
            orgTitle.setText(null);
            orgTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Records caller info in bindState and decides whether it may fill the shared fields. When
     * non-user caller info meets a non-empty review, staleness is judged against the review's own
     * cache time. If the review has none, DatabaseRegistry.cacheWindow is used when the registry
     * is available; with neither, nothing counts as stale.
     */
    public final void bindLookup(Context context, CisDescription info) {
        if (bindState == null) {
            bindState = new CallInfoState();
        }
        bindState.callerInfo = info;
        if (info.isEmpty) {
            // keep quiet while the review may still supply something
            if (ociEnabled && ((bindState.reviewDetails == null) || !bindState.reviewDetails.empty)) {
                return;
            }
            // Reached when the review is known to be empty or ociEnabled is off. showNoInfo does
            // nothing unless one of the two flags is set.
            showNoInfo();
        } else {
            boolean staleInfo = false;
            if (!info.isUserReview() && (bindState.reviewDetails != null) && !bindState.reviewDetails.empty) {
                long threshold = -1;
                if (bindState.reviewDetails.hasCacheTime()) {
                    threshold = bindState.reviewDetails.cacheTime;
                } else if (DatabaseRegistry.isAvailable()) {
                    threshold = DatabaseRegistry.cacheWindow;
                }
                // Example: a threshold of 1000 and a requestTime of 900 mark the info stale, while
                // a requestTime of 1000 does not.
                if ((threshold != -1) && (info.requestTime < threshold)) {
                    staleInfo = true;
                }
            }
            // A user review switches the add icon to the edit icon and is never judged stale.
            if (info.isUserReview()) {
                addOrEditIcon.setImageResource(R.drawable.round_edit_24);
            }
            // applyInfo sets the flags read below, and only the views it flags are rewritten, so
            // lines filled by other sources stay as they are.
            bindState.applyInfo(context, staleInfo);
            if (bindState.titleSet) {
                setNameText(bindState.title, bindState.reviewDetails);
            }
            if (bindState.operatorSet) {
                setNicknameText(bindState.operator);
            }
            if (bindState.regionSet) {
                setCustomInfo(bindState.region);
            }
            if (bindState.labelSet) {
                setOrgTitle(bindState.label);
            }
            if (bindState.summarySet) {
                bindGeoInfo(bindState.summaryDetails, bindState.ratingDetails);
            }
            if (bindState.reviewChanged) {
                bindServiceCounts(bindState.reviewDetails);
            }
            if (bindState.nameSet || bindState.companySet) {
                setNameLines(bindState.name, bindState.company);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Records review data in bindState. A non-empty review is skipped entirely when non-empty
     * caller info was requested after the review's threshold, which is chosen by the same rule as
     * in bindLookup. Otherwise applyDetails merges the review and the counts, nickname and custom
     * lines are refreshed.
     */
    public final void bindSpam(CallInfo info) {
        if (bindState == null) {
            bindState = new CallInfoState();
        }
        bindState.reviewDetails = info;
        if (info.empty) {
            // keep quiet while the caller lookup may still supply something
            if (cisEnabled && ((bindState.callerInfo == null) || !bindState.callerInfo.isEmpty)) {
                return;
            }
            showNoInfo();
        } else {
            if ((bindState.callerInfo != null) && !bindState.callerInfo.isEmpty) {
                // Example: with a threshold of 1000, caller info requested at 1200 returns below,
                // while caller info requested at 1000 lets the review be applied.
                long threshold = -1;
                if (bindState.reviewDetails.hasCacheTime()) {
                    threshold = bindState.reviewDetails.cacheTime;
                } else if (DatabaseRegistry.isAvailable()) {
                    threshold = DatabaseRegistry.cacheWindow;
                }
                // the caller info is newer than the review, so it wins
                if ((threshold != -1) && (bindState.callerInfo.requestTime > threshold)) {
                    return;
                }
            }
            bindState.applyDetails();
            bindServiceCounts(bindState.reviewDetails);
            if (bindState.operatorChanged) {
                setNicknameText(bindState.operator);
            }
            if (bindState.regionChanged) {
                setCustomInfo(bindState.region);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Puts the no-info text and icon on the name line; with both sources disabled the line is left
     * alone.
     */
    public final void showNoInfo() {
        if (cisEnabled || ociEnabled) {
            incallName.setVisibility(View.VISIBLE);
            incallName.setText(R.string.no_info);
            incallName.setCompoundDrawablesWithIntrinsicBounds(noInfoDrawable, null, null, null);
        }
    }
}
