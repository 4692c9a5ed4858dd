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
 * Adapts call-log rows and adds date section headers. Columns are read by index: 0 id, 1 number, 2
 * type, 3 date. The query projection must keep that order.
 */
public final class CallLogAdapter extends CursorAdapter implements SectionIndexer {
    public final CallsFragment fragment;
    public final DateSectionIndexer sectionIndex;
    public final int iconPadding;
    public final Drawable thumbUpDrawable;
    public final Drawable thumbDownDrawable;
    public final Drawable thumbsUpDownDrawable;
    public final Drawable unknownLocationDrawable;

    public final Drawable incomingDrawable;
    public final Drawable outgoingDrawable;
    public final Drawable missedDrawable;
    public final Drawable voicemailDrawable;
    public final Drawable rejectedDrawable;
    public final Drawable blockedDrawable;
    public final Drawable answeredExternallyDrawable;
    public boolean bindingDone = true;
    public long lastSwapTime = -1;

    public CallLogAdapter(CallsFragment fragment, Context context, Cursor cursor) {
        super(context, cursor, 0);
        this.fragment = fragment;
        fragment.getResources().getStringArray(R.array.grouping_by_date_sections);
        DateSectionIndexer indexer = new DateSectionIndexer();
        indexer.cursor = null;
        indexer.sections = new ArrayList<>();
        sectionIndex = indexer;
        // Every bind stamps the holder with lastSwapTime. Renewing it on each swap invalidates
        // older snapshots even when row ids repeat.
        lastSwapTime = System.currentTimeMillis();
        sectionIndex.changeCursor(cursor);
        // Copied and mutated so changes to them stay off other drawables loaded from the same
        // resource. Every row of this adapter shares these four.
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
        // Converts 8dp to pixels with rounding, e.g. density 2.625 gives 21 + 0.5 = 21.5, which
        // truncates to 21.
        iconPadding = (int) ((8 * density) + 0.5f);
    }

    /**
     * Called from getView after a bind. Views without a holder tag are left alone.
     */
    public final void updateSectionHeader(View view, int position) {
        CallLogViewHolder holder = (CallLogViewHolder) view.getTag();
        if (holder == null) return;
        int section = sectionIndex.getSectionForPosition(position);
        String title;
        // the header is shown only on the first row of a section
        if ((section < 0) || (sectionIndex.getPositionForSection(section) != position)) {
            // Cleared so a recycled view does not keep an earlier header.
            title = "";
            holder.sectionTitle.setText(title);
            if (holder.sectionLayout.getVisibility() == View.VISIBLE) {
                holder.sectionLayout.setVisibility(View.GONE);
            }
        } else {
            holder.sectionLayout.setVisibility(View.VISIBLE);
            title = "";
            if ((section >= 0) && (section < sectionIndex.sections.size())) {
                String label = ((SectionItem) sectionIndex.sections.get(section)).label;
                String relativeLabel = ((SectionItem) sectionIndex.sections.get(section)).relativeLabel;
                // With a subtitle the header reads "title - subtitle".
                title = relativeLabel == null ? label : QueryBuilder.join(label, " - ",relativeLabel).toString();
            }
            holder.sectionTitle.setText(title);
        }
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // If reading the id throws, bindingDone stays false, and getView catches the exception and
        // skips the header update.
        bindingDone = false;
        CallLogViewHolder holder = (CallLogViewHolder) view.getTag();
        long oldTimeStamp = holder.timestamp;
        // Restamping first invalidates every snapshot and task taken for this view's previous
        // bind.
        holder.timestamp = lastSwapTime;
        long rowId = cursor.getLong(0);
        holder.rowId = rowId;
        bindingDone = true;
        final String number		= cursor.getString(1);
        final int type				= cursor.getInt(2);
        final long date			= cursor.getLong(3);

        holder.number = number;

        if (fragment.cisEnabled) {
            holder.addOrEditIcon.setVisibility(View.VISIBLE);
            holder.addOrEditIcon.setImageResource(R.drawable.round_add_24);
        } else {
            holder.addOrEditIcon.setVisibility(View.GONE);
        }

        // Every field is reset before cached results are applied, since the view may be recycled.
        // bindState is cleared so bindSpam and bindLookup start fresh.
        holder.setNameLines(NumberUtils.formatNumber(fragment.getAppContext(), number), DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_TIME));
        holder.setNameText(null, null);
        holder.setNicknameText(null);
        holder.setOrgTitle(null);
        holder.setCustomInfo(null);
        holder.bindServiceCounts(null);
        holder.bindGeoInfo(null, null);
        holder.bindState = null;

        // These flags decide whether empty results show the placeholder, so they must be set
        // before bindSpam and bindLookup below.
        holder.cisEnabled = fragment.cisEnabled;
        holder.ociEnabled = fragment.ociEnabled;
        switch (type) {
            case CallLog.Calls.INCOMING_TYPE:
                holder.phoneLabel.setCompoundDrawablesWithIntrinsicBounds(incomingDrawable, null, null, null);
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                holder.phoneLabel.setCompoundDrawablesWithIntrinsicBounds(outgoingDrawable, null, null, null);
                break;
            case  CallLog.Calls.MISSED_TYPE:
                holder.phoneLabel.setCompoundDrawablesWithIntrinsicBounds(missedDrawable, null, null, null);
                break;
            case CallLog.Calls.VOICEMAIL_TYPE:
                holder.phoneLabel.setCompoundDrawablesWithIntrinsicBounds(voicemailDrawable, null, null, null);
                break;
            case CallLog.Calls.REJECTED_TYPE:
                holder.phoneLabel.setCompoundDrawablesWithIntrinsicBounds(rejectedDrawable, null, null, null);
                break;
            case CallLog.Calls.BLOCKED_TYPE:
                holder.phoneLabel.setCompoundDrawablesWithIntrinsicBounds(blockedDrawable, null, null, null);
                break;
            case CallLog.Calls.ANSWERED_EXTERNALLY_TYPE:
                holder.phoneLabel.setCompoundDrawablesWithIntrinsicBounds(answeredExternallyDrawable, null, null, null);
                break;
        }

        // On a miss, the task caches its result only if this holder still shows the same row.
        Boolean cached = fragment.contactsCache.get(number);
        if (cached == null) {
            (new ContactLookupTask(holder, this)).execute(number);
        } else {
            holder.hasContact = cached;
        }

        // The review is bound before the caller lookup so that bindLookup's staleness check can
        // see it.
        if (fragment.ociEnabled) {
            final CallInfo review  = fragment.ociCache.get(number);
            if (review != null) {
                holder.bindSpam(review);
            } else if (fragment.ociEnabled) {
                // Requests are deduplicated per number: only the first bind calls tryLookup, and
                // later binds add snapshots that wait for the same result. When tryLookup returns
                // false, the number's entry is dropped so a later bind tries again.
                List<ViewHolderSnapshot> snapshotList = fragment.ociRequests.get(number);
                if (snapshotList == null) {
                    snapshotList = new ArrayList<>();
                    fragment.ociRequests.put(number, snapshotList);
                    snapshotList.add(new ViewHolderSnapshot(holder));
                    if (!CallInfo.startRequest(fragment.getAppContext(), fragment.getAppContext().getPackageName(), number, number)) {
                        snapshotList.remove(holder);
                        fragment.ociRequests.remove(number);
                    }
                } else {
                    snapshotList.add(new ViewHolderSnapshot(holder));
                }
            }
        }
        if (fragment.cisEnabled) {
            CisDescription info = fragment.cisCache.get(number);
            if (info != null) {
                holder.bindLookup(fragment.getAppContext(), info);
            } else {
                CallsFragment.queueCisLookup(fragment, number, holder, false);
            }
        }

        // The result is kept in bindState.summaryDetails so the MNP step can combine with it. A
        // noData result is stored but not shown.
        if (fragment.geoEnabled) {
            CallRecord geoInfo = fragment.geoCache.get(number);
            if (geoInfo != null) {
                if (holder.bindState == null) {
                    holder.bindState = new CallInfoState();
                }
                holder.bindState.summaryDetails = geoInfo;
                if (!geoInfo.noData) {
                    holder.bindGeoInfo(geoInfo, holder.bindState.ratingDetails);
                    if (holder.adapter != null) {
                        holder.adapter.notifyDataSetChanged();
                    }
                }
            } else if (fragment.geoEnabled) {
                List<ViewHolderSnapshot> snapshotList = fragment.geoRequests.get(number);
                if (snapshotList == null) {
                    snapshotList = new ArrayList<>();
                    fragment.geoRequests.put(number, snapshotList);
                    snapshotList.add(new ViewHolderSnapshot(holder));
                    if (!CallRecord.startRequest(fragment.getAppContext(), fragment.getAppContext().getPackageName(), number, number)) {
                        snapshotList.remove(holder);
                        fragment.geoRequests.remove(number);
                    }
                } else {
                    snapshotList.add(new ViewHolderSnapshot(holder));
                }
            }
        }

        if (fragment.mnpEnabled) {
            final MNPDescription details = fragment.mnpCache.get(number);
            if (details != null) {
                if (holder.bindState == null) {
                    holder.bindState = new CallInfoState();
                }
                // Stored even when noData, so a later geo bind can still pass it to bindGeoInfo.
                holder.bindState.ratingDetails = details;
                if (!details.noData) {
                    holder.bindGeoInfo(holder.bindState.summaryDetails, details);
                    if (holder.adapter != null) {
                        holder.adapter.notifyDataSetChanged();
                    }
                }
            } else {
                CallsFragment.queueMnpLookup(fragment, number, holder, false);
            }
        }
    }

    @Override
    public final Cursor swapCursor(Cursor cursor) {
        Log.e("CallsFragment", "swapCursor");
        // The new timestamp is taken before the swap so that results for rows bound from the old
        // cursor are rejected. The section index is rebuilt from the new cursor.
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

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        // A negative position, or any exception while binding, returns convertView unchanged,
        // which may be null.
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

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.calllog_item, viewGroup, false);

        CallLogViewHolder holder = new CallLogViewHolder();
        // -1 marks a holder that has not been bound yet.
        holder.timestamp = -1;
        holder.rowId = -1;
        holder.number = null;
        holder.adapter = fragment.adapter;

        LinearLayout incallItemsLayout	= view.findViewById(R.id.incallItemsLayout);

        holder.addOrEditIcon = view.findViewById(R.id.ivAddOrEdit);
        holder.sectionLayout = view.findViewById(R.id.ll_section);
        holder.sectionTitle = view.findViewById(R.id.section_title);
        holder.labelAndNumberLayout = view.findViewById(R.id.labelAndNumber);
        holder.phoneNumber 					= view.findViewById(R.id.phoneNumber);
        holder.phoneNumber.setCompoundDrawablePadding(iconPadding);
        holder.phoneLabel 					= view.findViewById(R.id.phoneLabel);
        holder.phoneLabel.setCompoundDrawablePadding(iconPadding);
        holder.incallName 					= view.findViewById(R.id.incallName);
        holder.incallName.setCompoundDrawablePadding(iconPadding);

        LinearLayout incallTitleLayout 			= view.findViewById(R.id.incallTitleLayout);
        LinearLayout incallNicknameLayout 		= view.findViewById(R.id.incallNicknameLayout);
        LinearLayout incallOrgTitleLayout 		= view.findViewById(R.id.incallOrgtitleLayout);
        LinearLayout incallGeoInfoLayout 		= view.findViewById(R.id.incallGeoInfoLayout);
        holder.nickname		 				= view.findViewById(R.id.incallNickname);
        holder.orgTitle  					= view.findViewById(R.id.incallOrgtitle);
        holder.geoInfo 						= view.findViewById(R.id.incallGeoInfo);
        LinearLayout incallCustomInfoLayout     = view.findViewById(R.id.incallCustomInfoLayout);
        holder.customInfo					= view.findViewById(R.id.incallCustomInfo);
        LinearLayout incallYACBInfoLayout = view.findViewById(R.id.incallYACBInfoLayout);
        holder.positiveIcon 	= view.findViewById(R.id.ivServiceIconPositive);
        holder.positiveCount 	= view.findViewById(R.id.tvServicePositiveCount);
        holder.neutralIcon 	= view.findViewById(R.id.ivServiceIconNeutral);
        holder.neutralCount 	= view.findViewById(R.id.tvServiceNeutralCount);
        holder.negativeIcon 	= view.findViewById(R.id.ivServiceIconNegative);
        holder.negativeCount 	= view.findViewById(R.id.tvServiceNegativeCount);
        holder.thumbUpDrawable	= this.thumbUpDrawable;
        holder.thumbDownDrawable = this.thumbDownDrawable;
        holder.thumbsUpDownDrawable = this.thumbsUpDownDrawable;
        holder.noInfoDrawable = this.unknownLocationDrawable;

        view.setTag(holder);

        return view;
    }


}
