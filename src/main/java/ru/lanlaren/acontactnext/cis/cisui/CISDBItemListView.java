/*
 * A vertical container that turns a list of record JSONObjects into one inflated CISDBItemView row
 * each, after sorting the list. It keeps the bound list so the activity can export it. The
 * inflater is obtained in onFinishInflate, so bindItems can only work on an instance inflated from
 * XML.
 */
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

public class CISDBItemListView extends LinearLayout {

    /**
     * The same list object that was passed to bindItems and sorted in place; getJsonObjectList
     * returns it.
     */
    public List items;
    public LayoutInflater inflater;

    public List<JSONObject> getJsonObjectList() {
        return items;
    }

    public final void bindItems(ArrayList<JSONObject> items, ActionDispatcher itemListener) {
        // Existing rows are removed first, so rebinding after an import replaces the rows instead
        // of appending to them.
        removeAllViews();
        // Sorts the caller's list in place, so the caller's list is reordered too.
        Collections.sort(items, new IdComparator(3, this));
        this.items = items;
        if (this.items != null && this.items.size() > 0) {
            for (JSONObject item : items) {
                CISDBItemView itemView = (CISDBItemView)inflater.inflate(R.layout.cisdbitem_view, null, false);
                itemView.item = item;
                itemView.itemListener = itemListener;
                // isNull is true both for a missing key and for a JSON null; in either case the
                // matching text view is hidden rather than left empty.
                if (!item.isNull("number"))
                    itemView.numberView.setText(CisUtils.optJsonString(item, "number"));
                else
                    itemView.numberView.setVisibility(View.GONE);
                // The indicator is shown only when t_rating is exactly "user_review_rating".
                if (CisUtils.optJsonString(item, "t_rating") != null && CisUtils.optJsonString(item, "t_rating").equals("user_review_rating"))
                    itemView.indicatorView.setVisibility(View.VISIBLE);
                else
                    itemView.indicatorView.setVisibility(View.GONE);
                if (!item.isNull("di_displayname"))
                    itemView.displayNameView.setText(CisUtils.optJsonString(item, "di_displayname"));
                else
                    itemView.displayNameView.setVisibility(View.GONE);
                if (!item.isNull("di_nickname"))
                    itemView.nicknameView.setText(CisUtils.optJsonString(item, "di_nickname"));
                else
                    itemView.nicknameView.setVisibility(View.GONE);
                if (!item.isNull("di_company"))
                    itemView.companyView.setText(CisUtils.optJsonString(item, "di_company"));
                else
                    itemView.companyView.setVisibility(View.GONE);
                if (!item.isNull("request_time")) {
                    // DateFormat.format(Object) takes a Number as epoch milliseconds and formats
                    // it in the default locale and time zone.
                    String time = DateFormat.getInstance().format(CisUtils.optJsonLong(item, "request_time"));
                    // A true needrerequest adds the suffix, giving for example "<time> - Waiting
                    // rerequest".
                    itemView.timeView.setText(time + (CisUtils.optJsonBoolean(item, "needrerequest") ? " - Waiting rerequest" :""));
                }
                else
                    itemView.timeView.setVisibility(View.GONE);
                addView(itemView);
            }
        }
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // Set here because a view built from XML has its context ready by this point, before
        // bindItems is called.
        inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public CISDBItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
