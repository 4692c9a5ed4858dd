/*
 * Binds call-log cursor rows into list items, groups them under date section headers and decorates
 * each row with caller details from several lookups. newView inflates a row and caches its views
 * in a CallLogViewHolder. bindView resets that holder and fills in the number, time and call-type
 * icon. Then, for each enabled source, it either applies a result cached in the fragment or starts
 * or joins a pending lookup. Each holder is stamped with its cursor row id and the time of the
 * last cursor swap, which lookup tasks and snapshots compare later to drop results for a row the
 * holder no longer shows.
 */
package app.permissions;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.CallLog;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;

import callinfo.CallInfo;
import callrecord.CallRecord;
import app.cis.description.CisDescription;
import numbers.NumberUtils;
import callutil.CallInfoState;
import callutil.QueryBuilder;
import java.util.ArrayList;
import java.util.List;
import items.SectionItem;
import mnp.MNPDescription;
import ru.lanlaren.whosenumber.R;
import ru.lanlaren.whosenumber.ui.CallsFragment;

/**
 * Also serves as the list's SectionIndexer by delegating to sectionIndex, so fast scrolling and
 * the per-row headers read the same section map.
 */
public final class CallLogAdapter extends CursorAdapter implements SectionIndexer {
    public final CallsFragment fragment;
    /**
     * Kept in step with the adapter's cursor: changeCursor is called in the constructor and in
     * swapCursor, each time before the cursor reaches the base class.
     */
    public final DateSectionIndexer sectionIndex;
    public final int iconPadding;
    /**
     * The rating and no-info icons are private mutated copies, shared by every row this adapter
     * creates.
     */
    public final Drawable thumbUpDrawable;
    public final Drawable thumbDownDrawable;
    public final Drawable thumbsUpDownDrawable;
    public final Drawable unknownLocationDrawable;

    /**
     * Call-type icons are loaded straight from resources and shared by all rows without being
     * mutated.
     */
    public final Drawable incomingDrawable;
    public final Drawable outgoingDrawable;
    public final Drawable missedDrawable;
    public final Drawable voicemailDrawable;
    public final Drawable rejectedDrawable;
    public final Drawable blockedDrawable;
    public final Drawable answeredExternallyDrawable;
    public boolean bindingDone = true;
    /**
     * Time of the most recent cursor swap. Each bind copies it into the holder, so a result
     * requested before a swap no longer matches the holder's timestamp.
     */
    public long lastSwapTime = -1;

    public CallLogAdapter(CallsFragment fragment, Context context, Cursor cursor) {
        super(context, cursor, 0);
        this.fragment = fragment;
        fragment.getResources().getStringArray(R.array.grouping_by_date_sections);
        DateSectionIndexer indexer = new DateSectionIndexer();
        indexer.cursor = null;
        indexer.sections = new ArrayList<>();
        sectionIndex = indexer;
        // Set before the first cursor is indexed, so holders bound from it get a timestamp
        // distinct from the -1 a fresh holder starts with.
        lastSwapTime = System.currentTimeMillis();
        sectionIndex.changeCursor(cursor);
        // newDrawable().mutate() gives these icons their own state, so changes made to them do not
        // leak into other drawables loaded from the same resource.
        this.thumbUpDrawable = context.getDrawable(R.drawable.ic_thumb_up_green_24dp).getConstantState().newDrawable().mutate();
        this.thumbDownDrawable = context.getDrawable(R.drawable.ic_thumb_down_red_24dp).getConstantState().newDrawable().mutate();
        this.thumbsUpDownDrawable = context.getDrawable(R.drawable.ic_thumbs_up_down_yellow_24dp).getConstantState().newDrawable().mutate();
        this.unknownLocationDrawable = context.getDrawable(R.drawable.round_not_listed_location_24).getConstantState().newDrawable().mutate();
        incomingDrawable = context.getDrawable(R.drawable.calllog_incoming_type);
        outgoingDrawable = context.getDrawable(R.drawable.calllog_outgoing_type);
        missedDrawable = context.getDrawable(R.drawable.calllog_missed_type);
        voicemailDrawable = context.getDrawable(R.drawable.calllog_voicemail_type);
        rejectedDrawable = context.getDrawable(R.drawable.calllog_rejected_type);
        blockedDrawable = context.getDrawable(R.drawable.calllog_blocked_type);
        answeredExternallyDrawable = context.getDrawable(R.drawable.calllog_answered_externally_type);
        float density = fragment.getResources().getDisplayMetrics().density;
        // Converts 8 dp to pixels, rounding to nearest: at density 2.75, 8 × 2.75 + 0.5 = 22.5,
        // which truncates to 22 px.
        iconPadding = (int) ((8 * density) + 0.5f);
    }

    /**
     * Shows or hides the date header of a row view according to its position. The title is the
     * section's label alone or, when the section also has a relative label, both passed to
     * QueryBuilder.join with a dash separator. Example: if section 1 begins at position 5,
     * position 5 shows the header and position 6 hides it.
     */
    public final void updateSectionHeader(View view, int position) {
        CallLogViewHolder viewHolder = (CallLogViewHolder) view.getTag();
        // A view without a holder was not built by newView, so it is left untouched.
        if (viewHolder == null) return;
        int section = sectionIndex.getSectionForPosition(position);
        String title;
        // the header is shown only on the first row of a section
        if ((section < 0) || (sectionIndex.getPositionForSection(section) != position)) {
            title = "";
            viewHolder.sectionTitle.setText(title);
            if (viewHolder.sectionLayout.getVisibility() == View.VISIBLE) {
                viewHolder.sectionLayout.setVisibility(View.GONE);
            }
        } else {
            viewHolder.sectionLayout.setVisibility(View.VISIBLE);
            title = "";
            // Guards against a section index the indexer reports but its list does not hold; the
            // header is then shown with an empty title.
            if ((section >= 0) && (section < sectionIndex.sections.size())) {
                String label = ((SectionItem) sectionIndex.sections.get(section)).label;
                String relativeLabel = ((SectionItem) sectionIndex.sections.get(section)).relativeLabel;
                title = relativeLabel == null ? label : QueryBuilder.join(label, " - ",relativeLabel).toString();
            }
            viewHolder.sectionTitle.setText(title);
        }
    }

    /**
     * Fills a recycled row for the cursor's current row. Columns 0 to 3 are read as row id,
     * number, call type and date, so the query's projection must keep that order. Every detail
     * field is cleared before the lookups, so nothing from the row the view showed before survives
     * while results for the new number are pending.
     */
    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        bindingDone = false;
        CallLogViewHolder viewHolder = (CallLogViewHolder) view.getTag();
        long oldTimeStamp = viewHolder.timestamp;
        // Stamping the swap time and row id lets the lookups started below tell later whether this
        // holder still shows the same row.
        viewHolder.timestamp = lastSwapTime;
        long rowId = cursor.getLong(0);
        viewHolder.rowId = rowId;
        bindingDone = true;
        final String number		= cursor.getString(1);
        final int type				= cursor.getInt(2);
        final long date			= cursor.getLong(3);

        viewHolder.number = number;

        if (fragment.cisEnabled) {
            viewHolder.addOrEditIcon.setVisibility(View.VISIBLE);
            viewHolder.addOrEditIcon.setImageResource(R.drawable.round_add_24);
        } else {
            viewHolder.addOrEditIcon.setVisibility(View.GONE);
        }

        // The formatted number takes the first line and the call time, formatted as time only,
        // takes the label line, which also gets the call-type icon below.
        viewHolder.setNameLines(NumberUtils.formatNumber(fragment.getAppContext(), number), DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_TIME));
        // Clear every lookup-filled field and the merged state so a recycled holder starts empty.
        viewHolder.setNameText(null, null);
        viewHolder.setNicknameText(null);
        viewHolder.setOrgTitle(null);
        viewHolder.setCustomInfo(null);
        viewHolder.bindServiceCounts(null);
        viewHolder.bindGeoInfo(null, null);
        viewHolder.bindState = null;

        // The holder keeps the feature flags so that bindLookup, bindSpam and showNoInfo can
        // decide for themselves whether to wait for the other source.
        viewHolder.cisEnabled = fragment.cisEnabled;
        viewHolder.ociEnabled = fragment.ociEnabled;
        switch (type) {
            case CallLog.Calls.INCOMING_TYPE:
                viewHolder.phoneLabel.setCompoundDrawablesWithIntrinsicBounds(incomingDrawable, null, null, null);
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                viewHolder.phoneLabel.setCompoundDrawablesWithIntrinsicBounds(outgoingDrawable, null, null, null);
                break;
            case  CallLog.Calls.MISSED_TYPE:
                viewHolder.phoneLabel.setCompoundDrawablesWithIntrinsicBounds(missedDrawable, null, null, null);
                break;
            case CallLog.Calls.VOICEMAIL_TYPE:
                viewHolder.phoneLabel.setCompoundDrawablesWithIntrinsicBounds(voicemailDrawable, null, null, null);
                break;
            case CallLog.Calls.REJECTED_TYPE:
                viewHolder.phoneLabel.setCompoundDrawablesWithIntrinsicBounds(rejectedDrawable, null, null, null);
                break;
            case CallLog.Calls.BLOCKED_TYPE:
                viewHolder.phoneLabel.setCompoundDrawablesWithIntrinsicBounds(blockedDrawable, null, null, null);
                break;
            case CallLog.Calls.ANSWERED_EXTERNALLY_TYPE:
                viewHolder.phoneLabel.setCompoundDrawablesWithIntrinsicBounds(answeredExternallyDrawable, null, null, null);
                break;
        }

        // Contact presence is cached per number. On a miss, a background task queries the contacts
        // and stores its answer only if this holder still shows the same row.
        Boolean cached = fragment.contactsCache.get(number);
        if (cached == null) {
            (new ContactLookupTask(viewHolder, this)).execute(number);
        } else {
            viewHolder.hasContact = cached;
        }

        if (fragment.ociEnabled) {
            final CallInfo review  = fragment.ociCache.get(number);
            if (review != null) {
                viewHolder.bindSpam(review);
            } else if (fragment.ociEnabled) {
                // Requests are deduplicated per number: the first binding creates the waiting list
                // and starts the request, and later bindings for the same number only add their
                // snapshot to it.
                List<ViewHolderSnapshot> snapshotList = fragment.ociRequests.get(number);
                if (snapshotList == null) {
                    snapshotList = new ArrayList<>();
                    fragment.ociRequests.put(number, snapshotList);
                    snapshotList.add(new ViewHolderSnapshot(viewHolder));
                    // If the request cannot be started, the entry is dropped so the next binding
                    // of this number tries again.
                    if (!CallInfo.startRequest(fragment.getAppContext(), fragment.getAppContext().getPackageName(), number, number)) {
                        snapshotList.remove(viewHolder);
                        fragment.ociRequests.remove(number);
                    }
                } else {
                    snapshotList.add(new ViewHolderSnapshot(viewHolder));
                }
            }
        }
        if (fragment.cisEnabled) {
            // Caller info is applied from cisCache at once, or queued with the fragment when
            // absent.
            CisDescription info = fragment.cisCache.get(number);
            if (info != null) {
                viewHolder.bindLookup(fragment.getAppContext(), info);
            } else {
                CallsFragment.queueCisLookup(fragment, number, viewHolder, false);
            }
        }

        if (fragment.geoEnabled) {
            // Geo and MNP results sit side by side in bindState, and each calls bindGeoInfo with
            // whatever the other has stored, so the location line combines both in either arrival
            // order. A result flagged noData is still recorded but adds nothing to the line.
            CallRecord geoInfo = fragment.geoCache.get(number);
            if (geoInfo != null) {
                if (viewHolder.bindState == null) {
                    viewHolder.bindState = new CallInfoState();
                }
                viewHolder.bindState.summaryDetails = geoInfo;
                if (!geoInfo.noData) {
                    viewHolder.bindGeoInfo(geoInfo, viewHolder.bindState.ratingDetails);
                    if (viewHolder.adapter != null) {
                        viewHolder.adapter.notifyDataSetChanged();
                    }
                }
            } else if (fragment.geoEnabled) {
                // Same per-number deduplication as the review request above.
                List<ViewHolderSnapshot> snapshotList = fragment.geoRequests.get(number);
                if (snapshotList == null) {
                    snapshotList = new ArrayList<>();
                    fragment.geoRequests.put(number, snapshotList);
                    snapshotList.add(new ViewHolderSnapshot(viewHolder));
                    if (!CallRecord.startRequest(fragment.getAppContext(), fragment.getAppContext().getPackageName(), number, number)) {
                        snapshotList.remove(viewHolder);
                        fragment.geoRequests.remove(number);
                    }
                } else {
                    snapshotList.add(new ViewHolderSnapshot(viewHolder));
                }
            }
        }

        if (fragment.mnpEnabled) {
            final MNPDescription details = fragment.mnpCache.get(number);
            if (details != null) {
                if (viewHolder.bindState == null) {
                    viewHolder.bindState = new CallInfoState();
                }
                viewHolder.bindState.ratingDetails = details;
                if (!details.noData) {
                    viewHolder.bindGeoInfo(viewHolder.bindState.summaryDetails, details);
                    if (viewHolder.adapter != null) {
                        viewHolder.adapter.notifyDataSetChanged();
                    }
                }
            } else {
                CallsFragment.queueMnpLookup(fragment, number, viewHolder, false);
            }
        }
    }

    /**
     * Records a new swap time before re-indexing, so holders bound from the new cursor get a fresh
     * timestamp and lookups started under the old cursor no longer match them. The indexer is
     * updated before the base class swaps, so positions and sections agree when the list redraws.
     */
    @Override
    public final Cursor swapCursor(Cursor cursor) {
        Log.e("CallsFragment", "swapCursor");
        lastSwapTime = System.currentTimeMillis();
        sectionIndex.changeCursor(cursor);
        return super.swapCursor(cursor);
    }

    @Override
    public final int getPositionForSection(int section) {
        return sectionIndex.getPositionForSection(section);
    }

    @Override
    public final int getSectionForPosition(int position) {
        return sectionIndex.getSectionForPosition(position);
    }

    @Override
    public final Object[] getSections() {
        return sectionIndex.sections.toArray();
    }

    /**
     * Lets the base class create or rebind the row, then sets its section header. A negative
     * position, or any exception thrown while binding, returns convertView as given, which may be
     * null.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        if (position < 0) {
            return result;
        }
        try {
            View view = super.getView(position, convertView, parent);
            if (view != null) {
                if (bindingDone) {
                    updateSectionHeader(view, position);
                }
            }
            result = view;
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    /**
     * Inflates a row and builds its holder, caching each child view so bindView never searches the
     * layout. The holder starts with row id and timestamp -1 until it is first bound, and it
     * shares this adapter's icons rather than loading its own.
     */
    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.calllog_item, viewGroup, false);

        CallLogViewHolder viewHolder = new CallLogViewHolder();
        viewHolder.timestamp = -1;
        viewHolder.rowId = -1;
        viewHolder.number = null;
        // Taken from the fragment. Holders call notifyDataSetChanged on it after applying late
        // results, and skip that call when it is null.
        viewHolder.adapter = fragment.adapter;

        LinearLayout incallItemsLayout	= view.findViewById(R.id.incallItemsLayout);

        viewHolder.addOrEditIcon = view.findViewById(R.id.ivAddOrEdit);
        viewHolder.sectionLayout = view.findViewById(R.id.ll_section);
        viewHolder.sectionTitle = view.findViewById(R.id.section_title);
        viewHolder.labelAndNumberLayout = view.findViewById(R.id.labelAndNumber);
        viewHolder.phoneNumber 					= view.findViewById(R.id.phoneNumber);
        // The same icon gap goes on each text view that shows a compound drawable.
        viewHolder.phoneNumber.setCompoundDrawablePadding(iconPadding);
        viewHolder.phoneLabel 					= view.findViewById(R.id.phoneLabel);
        viewHolder.phoneLabel.setCompoundDrawablePadding(iconPadding);
        viewHolder.incallName 					= view.findViewById(R.id.incallName);
        viewHolder.incallName.setCompoundDrawablePadding(iconPadding);

        LinearLayout incallTitleLayout 			= view.findViewById(R.id.incallTitleLayout);
        LinearLayout incallNicknameLayout 		= view.findViewById(R.id.incallNicknameLayout);
        LinearLayout incallOrgTitleLayout 		= view.findViewById(R.id.incallOrgtitleLayout);
        LinearLayout incallGeoInfoLayout 		= view.findViewById(R.id.incallGeoInfoLayout);
        viewHolder.nickname		 				= view.findViewById(R.id.incallNickname);
        viewHolder.orgTitle  					= view.findViewById(R.id.incallOrgtitle);
        viewHolder.geoInfo 						= view.findViewById(R.id.incallGeoInfo);
        LinearLayout incallCustomInfoLayout     = view.findViewById(R.id.incallCustomInfoLayout);
        viewHolder.customInfo					= view.findViewById(R.id.incallCustomInfo);
        LinearLayout incallYACBInfoLayout = view.findViewById(R.id.incallYACBInfoLayout);
        viewHolder.positiveIcon 	= view.findViewById(R.id.ivServiceIconPositive);
        viewHolder.positiveCount 	= view.findViewById(R.id.tvServicePositiveCount);
        viewHolder.neutralIcon 	= view.findViewById(R.id.ivServiceIconNeutral);
        viewHolder.neutralCount 	= view.findViewById(R.id.tvServiceNeutralCount);
        viewHolder.negativeIcon 	= view.findViewById(R.id.ivServiceIconNegative);
        viewHolder.negativeCount 	= view.findViewById(R.id.tvServiceNegativeCount);
        viewHolder.thumbUpDrawable	= this.thumbUpDrawable;
        viewHolder.thumbDownDrawable = this.thumbDownDrawable;
        viewHolder.thumbsUpDownDrawable = this.thumbsUpDownDrawable;
        viewHolder.noInfoDrawable = this.unknownLocationDrawable;

        view.setTag(viewHolder);

        return view;
    }


}
