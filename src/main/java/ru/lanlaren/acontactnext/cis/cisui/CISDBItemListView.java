package ru.lanlaren.acontactnext.cis.cisui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cis.services.CisUtils;

import app.ui.ActionDispatcher;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import ru.lanlaren.whosenumber.R;

import comparators.IdComparator;

/**
 * Vertical list with one CISDBItemView row per cached JSON record.
 */
public class CISDBItemListView extends LinearLayout {

    public List items;
    public LayoutInflater inflater;

    /**
     * Returns the same list object given to bindItems, not a copy.
     */
    public List<JSONObject> getJsonObjectList() {
        return items;
    }

    public final void bindItems(ArrayList<JSONObject> items, ActionDispatcher itemListener) {
        removeAllViews();
        // Sorts the caller's list in place; this runs before the null check, so items must be
        // non-null.
        Collections.sort(items, new IdComparator(3, this));
        this.items = items;
        if (this.items != null && this.items.size() > 0) {
            for (JSONObject item : items) {
                // Relies on inflater, which is only set in onFinishInflate, so this view must come
                // from XML before binding.
                CISDBItemView itemview = (CISDBItemView)inflater.inflate(R.layout.cisdbitem_view, null, false);
                itemview.item = item;
                itemview.itemListener = itemListener;
                if (!item.isNull("number"))
                    itemview.numberView.setText(CisUtils.optJsonString(item, "number"));
                else
                    itemview.numberView.setVisibility(View.GONE);
                // The indicator appears only when t_rating is exactly "user_review_rating".
                if (CisUtils.optJsonString(item, "t_rating") != null && CisUtils.optJsonString(item, "t_rating").equals("user_review_rating"))
                    itemview.indicatorView.setVisibility(View.VISIBLE);
                else
                    itemview.indicatorView.setVisibility(View.GONE);
                if (!item.isNull("di_displayname"))
                    itemview.displayNameView.setText(CisUtils.optJsonString(item, "di_displayname"));
                else
                    itemview.displayNameView.setVisibility(View.GONE);
                if (!item.isNull("di_nickname"))
                    itemview.nicknameView.setText(CisUtils.optJsonString(item, "di_nickname"));
                else
                    itemview.nicknameView.setVisibility(View.GONE);
                if (!item.isNull("di_company"))
                    itemview.companyView.setText(CisUtils.optJsonString(item, "di_company"));
                else
                    itemview.companyView.setVisibility(View.GONE);
                // request_time is read as epoch milliseconds and formatted with the default
                // locale; needrerequest adds a suffix.
                if (!item.isNull("request_time")) {
                    String tvalue = DateFormat.getInstance().format(CisUtils.optJsonLong(item, "request_time"));
                    itemview.timeView.setText(tvalue + (CisUtils.optJsonBoolean(item, "needrerequest") ? " - Waiting rerequest" :""));
                }
                else
                    itemview.timeView.setVisibility(View.GONE);
                addView(itemview);
            }
        }
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public CISDBItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
