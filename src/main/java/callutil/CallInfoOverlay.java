/*
 * Keeps the floating caller-information panel in step with two asynchronous data sources:
 * caller-id descriptions arrive through onNumberInfo and reviews through onDetailsLoaded. Each
 * handler first lets showIfAllowed and show decide whether the panel may appear. It then merges
 * the data into the shared CallInfoState. Only when the panel is shown and not busy does it push
 * the changed fields into the views through the update helpers. show checks phase, call direction,
 * permissions and preferences before marking the panel shown and posting a TaskRunner to the main
 * executor; reset and close clear the state and post an OverlayUpdateTask instead.
 */
package callutil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calls.CallUtils;
import app.cis.description.CisDescription;
import app.offlinedb.DatabaseRegistry;
import app.runtime.TaskRunner;
import app.util.AppUtils;
import callinfo.CallInfo;
import callrecord.CallRecord;
import androidx.core.content.ContextCompat;
import mnp.MNPDescription;
import prefs.PreferencesProvider;

public final class CallInfoOverlay implements AutoCloseable {
    // Параметры
    public Context context;
    public int flags;
    /**
     * Master switch: show and showIfAllowed do nothing while it is false, and reset clears it.
     */
    public boolean isEnabled;
    // Компоненты
    public CallInfoState state;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public ViewGroup rootView;
    public ImageView positiveIcon;
    public TextView positiveCountView;
    public ImageView neutralIcon;
    public TextView neutralCountView;
    public ImageView negativeIcon;
    public TextView negativeCountView;
    public TextView titleView;
    public String currentNumber;
    public TextView detailView;
    public TextView summaryView;
    public TextView labelView;
    public TextView operatorView;
    public TextView regionView;
    public TextView footerView;
    public LinearLayout nameContainer;
    public TextView nameView;
    public TextView companyView;
    public Drawable goodIcon;
    public Drawable spamIcon;
    public Drawable unknownIcon;
    // Состояние
    public boolean isBusy;
    /**
     * Stops show from running twice; only reset clears it in this class.
     */
    public boolean isShown;
    /**
     * Set by show and never cleared here, so it records that the panel was displayed at least
     * once.
     */
    public boolean hasShownInfo;
    /**
     * Call phase: show applies permission and preference checks only for 0 and 1, skipping them
     * for any other value, and getPhaseKey puts it into the position key.
     */
    public int phase;
    /**
     * Call direction; selects the incoming or outgoing preference in show and the key prefix in
     * getPhaseKey.
     */
    public boolean isIncoming;
    /**
     * Read only for incoming calls in phase 0, where it picks the active or sleep key suffix.
     */
    public boolean isActive;
    /**
     * Drives footer visibility in updateFooter, which both data handlers call as their last step.
     */
    public boolean isExtended;

    /**
     * Merges a caller-id description into state and, when the panel is already visible and idle,
     * refreshes only the views whose flags applyInfo raised.
     */
    public final void onNumberInfo(final String number, CisDescription info) {
        // Runs before the new info is merged, so the decision rests on data that arrived earlier;
        // a null or empty info can therefore still reveal the panel if earlier data qualifies.
        showIfAllowed(number);
        if (info == null || info.isEmpty) return;
        // Non-empty info is enough to try showing the panel even when nothing was stored before.
        show(number);

        if (state == null) state = new CallInfoState();

        state.callerInfo = info;
        boolean ignoreRatings = false;

        // Если отзыв уже получен, а данные CIS старше его метки времени — рейтинги CIS не применяются
        if (!info.isUserReview() && state.reviewDetails != null && !state.reviewDetails.empty) {
            // Ratings from a description that is not a user review are dropped when it is older
            // than the stored review. The cutoff is the review's own timestamp, otherwise the
            // offline database's last update time, and -1 means no cutoff. With a review timestamp
            // of 5000, a description requested at 4000 is ignored for ratings, while one requested
            // at 6000 is applied.
            long cacheTimeout = state.reviewDetails.hasTimestamp() ? state.reviewDetails.timestamp : (DatabaseRegistry.isAvailable() ? DatabaseRegistry.lastUpdateTime : -1L);
            if (cacheTimeout != -1L && info.requestTime < cacheTimeout) {
                ignoreRatings = true;
            }
        }

        // Clears and then raises the per-field flags, so the checks below see only what this
        // description changed.
        state.applyInfo(context, ignoreRatings);

        // show sets isBusy, so the call that first reveals the panel stops here; the merged data
        // stays in state.
        if (isBusy || !isShown) return;

        // updateTitle keeps the current title when a non-empty review is stored, so a review title
        // wins over the caller-id name.
        if (state.titleSet) {
            updateTitle(state.title, state.reviewDetails);
        }
        if (state.operatorSet) {
            updateOperator(state.operator);
        }
        if (state.regionSet) {
            updateRegion(state.region);
        }
        if (state.labelSet) {
            updateLabel(state.label);
        }
        if (state.summarySet) {
            updateSummary(state.summaryDetails, state.ratingDetails);
        }
        // Raised only when applyInfo built a rating review from this description.
        if (state.reviewChanged) {
            updateRating(state.reviewDetails);
        }

        // The container is hidden only when name and company are both empty; each child is also
        // hidden on its own when its text is empty.
        if (state.nameSet || state.companySet) {
            String name = state.name;
            String company = state.company;
            if (TextUtils.isEmpty(name) && TextUtils.isEmpty(company)) {
                nameContainer.setVisibility(View.GONE);
            } else {
                nameContainer.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(name)) {
                nameView.setText(null);
                nameView.setVisibility(View.GONE);
            } else {
                nameView.setText(name);
                nameView.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(company)) {
                companyView.setText(company);
                companyView.setVisibility(View.VISIBLE);
            } else {
                companyView.setVisibility(View.GONE);
            }
        }
        updateFooter();
    }

    /**
     * Merges a review into state and, when the panel is visible and idle, redraws the rating block
     * plus any operator and region that applyDetails changed.
     */
    public final void onDetailsLoaded(String number, CallInfo details) {
        showIfAllowed(number);
        if (details == null || details.empty) return;
        show(number);

        if (state == null) state = new CallInfoState();

        // The review is stored before the freshness check. Even when the check below returns
        // early, this review is kept and later guards updateTitle and the cutoff in onNumberInfo.
        state.reviewDetails = details;
        if (state.callerInfo != null && !state.callerInfo.isEmpty) {
            // Проверка кеша
            long cacheTimeout = state.reviewDetails.hasTimestamp() ? state.reviewDetails.timestamp : (DatabaseRegistry.isAvailable() ? DatabaseRegistry.lastUpdateTime : -1L);
            // Mirror of the check in onNumberInfo: a caller-id description newer than the cutoff
            // keeps its operator and region, and no view is touched. Equal times pass both checks.
            // With cutoff 5000 and requestTime 6000 the method returns here.
            if (cacheTimeout != -1L && state.callerInfo.requestTime > cacheTimeout) {
                return;
            }
        }

        // Only a review whose source is 1 changes operator or region.
        state.applyDetails();

        if (isBusy || !isShown) return;

        // The rating block is always redrawn from the new review, which also replaces the title
        // text and its icon.
        updateRating(state.reviewDetails);
        if (state.operatorChanged) {
            updateOperator(state.operator);
        }
        if (state.regionChanged) {
            updateRegion(state.region);
        }
        updateFooter();
    }

    /**
     * Reveals the panel for data that has already built up; skipped when there is no state, the
     * panel is already shown or the overlay is disabled.
     */
    public final void showIfAllowed(String number) {
        CallInfoState currentState = state;
        if (currentState == null || isShown || !isEnabled) return;
        // Основная проверка
        if ((currentState.summaryDetails == null || currentState.summaryDetails.empty)
            && (currentState.ratingDetails == null || currentState.ratingDetails.noData)
            && (currentState.reviewDetails == null || currentState.reviewDetails.empty)
            && (currentState.callerInfo == null || currentState.callerInfo.isEmpty)) {
            // Nothing worth showing: each of the four sources is absent or empty.
            return;
        }
        show(number);
    }

    /**
     * The footer is visible exactly while isExtended holds; the current visibility is compared
     * first, so an unchanged footer is not set again.
     */
    public final void updateFooter() {
        if (isExtended) {
            if (footerView.getVisibility() != View.VISIBLE) {
                footerView.setVisibility(View.VISIBLE);
            }
        } else {
            if (footerView.getVisibility() != View.GONE) {
                footerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An empty review hides the detail line and all counts but leaves the title as it is. A
     * non-empty review puts its description on the detail line, hidden when there is none.
     */
    public final void updateRating(CallInfo review) {
        if (review == null || review.empty) {
            detailView.setText(null);
            detailView.setVisibility(View.GONE);
            positiveIcon.setVisibility(View.GONE);
            positiveCountView.setVisibility(View.GONE);
            negativeIcon.setVisibility(View.GONE);
            negativeCountView.setVisibility(View.GONE);
            neutralIcon.setVisibility(View.GONE);
            neutralCountView.setVisibility(View.GONE);
            return;
        }

        // Unlike updateTitle, a non-empty review always overwrites the title.
        titleView.setText(review.title);
        titleView.setVisibility(View.VISIBLE);
        // forceNegative overrides the numeric rating and always shows the spam icon.
        if (review.forceNegative) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(spamIcon, null, null, null);
        } else {
            int rating = review.rating;
            // Rating 0 maps to goodIcon, 2 to spamIcon and any other non-negative value, such as
            // 1, to unknownIcon; a negative rating removes the icon.
            if (rating >= 0) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(rating != 0 ?
                    rating != 2 ? unknownIcon : spamIcon :
                        goodIcon, null, null, null);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

        }
        if (TextUtils.isEmpty(review.description)) {
            detailView.setText(null);
            detailView.setVisibility(View.GONE);
        } else {
            detailView.setText(review.description);
            detailView.setVisibility(View.VISIBLE);
        }
        // Each count is shown with its icon only when it is zero or more, so -1 hides that pair;
        // with showCounts false all three pairs are hidden.
        if (review.showCounts) {
            int positiveCount = review.positiveCount;
            if (positiveCount >= 0) {
                positiveIcon.setVisibility(View.VISIBLE);
                positiveCountView.setVisibility(View.VISIBLE);
                positiveCountView.setText(String.valueOf(positiveCount));
            } else {
                positiveIcon.setVisibility(View.GONE);
                positiveCountView.setVisibility(View.GONE);
            }

            int negativeCount = review.negativeCount;
            if (negativeCount >= 0) {
                negativeIcon.setVisibility(View.VISIBLE);
                negativeCountView.setVisibility(View.VISIBLE);
                negativeCountView.setText(String.valueOf(negativeCount));
            } else {
                negativeIcon.setVisibility(View.GONE);
                negativeCountView.setVisibility(View.GONE);
            }
            int neutralCount = review.neutralCount;
            if (neutralCount >= 0) {
                neutralIcon.setVisibility(View.VISIBLE);
                neutralCountView.setVisibility(View.VISIBLE);
                neutralCountView.setText(String.valueOf(neutralCount));
            } else {
                neutralIcon.setVisibility(View.GONE);
                neutralCountView.setVisibility(View.GONE);
            }
        } else {
            positiveIcon.setVisibility(View.GONE);
            positiveCountView.setVisibility(View.GONE);
            negativeIcon.setVisibility(View.GONE);
            negativeCountView.setVisibility(View.GONE);
            neutralIcon.setVisibility(View.GONE);
            neutralCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the caller-id title unless a non-empty review is stored; empty text hides the title
     * whatever is stored.
     */
    public final void updateTitle(String text, CallInfo details) {
        if (TextUtils.isEmpty(text)) {
            titleView.setVisibility(View.GONE);
            titleView.setText(null);
        } else {
            // Заголовок отзыва не перезаписывается
            if (details != null && !details.empty) {
                // Returns before the icon is cleared, so the review's title text and rating icon
                // stay in place.
                return;
            }
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(text);
        }
        // Reached for empty text or when no review is stored; a caller-id title never carries a
        // rating icon.
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    public final void updateLabel(String text) {
        if (TextUtils.isEmpty(text)) {
            labelView.setText(null);
            labelView.setVisibility(View.GONE);
        } else {
            labelView.setText(text);
            labelView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats from whichever of the two sources is present, combining them through formatWith when
     * both are; with neither, or with an empty result, the summary line is hidden.
     */
    public final void updateSummary(CallRecord record, MNPDescription mnp) {
        String formatted;
        if (record != null && mnp == null) {
            formatted = record.format();
        } else if (mnp != null && record == null) {
            formatted = mnp.formatShort();
        } else if (mnp != null && record != null) {
            formatted = mnp.formatWith(record);
        } else { // если оба null
            formatted = null;
        }

        if (TextUtils.isEmpty(formatted)) {
            summaryView.setText(null);
            summaryView.setVisibility(View.GONE);
        } else {
            summaryView.setText(formatted);
            summaryView.setVisibility(View.VISIBLE);
        }
    }

    public final void updateOperator(String text) {
        if (TextUtils.isEmpty(text)) {
            operatorView.setText(null);
            operatorView.setVisibility(View.GONE);
        } else {
            operatorView.setText(text);
            operatorView.setVisibility(View.VISIBLE);
        }
    }

    public final void updateRegion(String text) {
        if (TextUtils.isEmpty(text)) {
            regionView.setText(null);
            regionView.setVisibility(View.GONE);
        } else {
            regionView.setText(text);
            regionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the preference prefix for the panel position; only incoming calls in phase 0 get the
     * active or sleep suffix. Incoming, phase 0 and active gives incoming_active_phase_0; incoming
     * phase 1 gives incoming_phase_1; outgoing phase 0 gives outgoing_phase_0.
     */
    public final String getPhaseKey() {
        StringBuilder sb = new StringBuilder();
        if (isIncoming) {
            sb.append("incoming");
            if (phase == 0) {
                sb.append('_');
                String suffix = isActive ? "active" : "sleep";
                sb.append(suffix);
            }
        } else {
            sb.append("outgoing");
        }
        sb.append("_phase_").append(phase);
        return sb.toString();
    }

    /**
     * Returns the overlay to a disabled, empty state and posts an OverlayUpdateTask with argument
     * 0 to the main thread.
     */
    public final void reset() {
        isEnabled = false;
        currentNumber = null;
        state = null;
        isShown = false;
        // With isShown false and isBusy true, both data handlers stop before touching any view
        // until the panel is shown again.
        isBusy = true;
        ContextCompat.getMainExecutor(context).execute(new OverlayUpdateTask(this, 0));
    }

    /**
     * Reads the saved offset under the phase key plus x or y, for example incoming_phase_1x and
     * incoming_phase_1y, with 0 for a missing key. Does nothing while layoutParams is null, and
     * here only the params change, not the window itself.
     */
    public final void restorePosition() {
        if (layoutParams != null) {
            PreferencesProvider prefs = PreferencesProvider.getPreferences(context);
            String suffix = getPhaseKey();
            layoutParams.x = prefs.getInt(suffix + "x", 0);
            layoutParams.y = prefs.getInt(suffix + "y", 0);
        }
    }

    /**
     * Allows use with try-with-resources; closing is the same as reset.
     */
    @Override
    public final void close() {
        reset();
    }

    /**
     * Marks the panel shown and posts a TaskRunner for the number to the main thread. This happens
     * only when the overlay is enabled, not yet shown and allowed for the current phase and
     * direction.
     */
    public final void show(String number) {
        if (!isEnabled) return;
        if (isShown) return;

        // In phase 0 an incoming call needs hasPhoneStateAndOverlay plus the incoming preference;
        // an outgoing call needs hasCallFilterPermissions plus the outgoing preference. An unset
        // preference counts as true.
        if (phase == 0) {
            if (isIncoming) {
                if (!CallUtils.hasPhoneStateAndOverlay(context) || !AppUtils.getBooleanPref(context, "show_info_on_incoming_calls", true)) {
                    return;
                }
            } else {
                if (!CallUtils.hasCallFilterPermissions(context) || !AppUtils.getBooleanPref(context, "show_info_on_outgoing_calls", true)) {
                    return;
                }
            }
        }
        // Phase 1 uses its own preference for incoming calls but the same outgoing preference as
        // phase 0.
        if (phase == 1) {
            if (isIncoming) {
                if (!CallUtils.hasPhoneStateAndOverlay(context) || !AppUtils.getBooleanPref(context, "show_info_after_starting_on_incoming_calls", true)) {
                    return;
                }
            } else {
                if (!CallUtils.hasCallFilterPermissions(context) || !AppUtils.getBooleanPref(context, "show_info_on_outgoing_calls", true)) {
                    return;
                }
            }
        }
        // Set before the task is posted, so further show calls return early at the isShown check.
        isShown = true;
        isBusy = true;
        hasShownInfo = true;
        ContextCompat.getMainExecutor(context).execute(new TaskRunner(this, 12, number));
    }
}
