/*
 * Builds one inflated MNPDBItemView row for each JSON record in the list it is given. showItems
 * removes the old rows, sorts the given list in place, and keeps it for getJsonObjectList. It then
 * fills each row's fields and hides any field whose value is missing. The inflater is obtained in
 * onFinishInflate, so showItems must only run after this view has been inflated.
 */
package ru.lanlaren.acontactnext.mnp.mnpui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cis.services.CisUtils;

import app.ui.ActionDispatcher;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import ru.lanlaren.whosenumber.R;

import comparators.IdComparator;

public class MNPDBItemListView
        extends LinearLayout
{

    //
    // Members
    //

    public LayoutInflater inflater;
    /**
     * Holds the list last passed to showItems, shared with the caller rather than copied; it may
     * be null.
     */
    public List items;

    //
    // Constructor
    //

    public MNPDBItemListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    //
    // Getters
    //

    public List<JSONObject> getJsonObjectList() {
        return items;
    }

    //
    // View implementation
    //

    public final void onFinishInflate()
    {
        super.onFinishInflate();
        // showItems depends on this inflater, which stays null until inflation finishes.
        inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //
    // Specifics
    //

    public final void showItems(ArrayList items, ActionDispatcher listener)
    {
        removeAllViews();
        // The caller's list is sorted in place, and that same list is kept for export. A null list
        // (the database could not be opened) is kept as it is.
        if (items != null) Collections.sort(items, new IdComparator(4, this));
        this.items = items;
        if (items != null && items.size() > 0)
        {
            JSONObject record;
            MNPDBItemView itemView;
            String movedToOperator;
            String operator;
            for (Iterator iterator = items.iterator(); iterator.hasNext(); addView(itemView))
            {
                record = (JSONObject)iterator.next();
                // Each row is inflated without a parent, filled in by the body, then added by the
                // loop's update clause.
                itemView = (MNPDBItemView)inflater.inflate(R.layout.mnpdbitem_view, null, false);
                itemView.jsonObject = record;
                itemView.listener = listener;
                // isNull is true both for an absent key and for a JSON null, and either case hides
                // the field instead of showing an empty line.
                if (!record.isNull("number"))
                    itemView.numberView.setText(CisUtils.optJsonString(record, "number"));
                else
                    itemView.numberView.setVisibility(View.GONE);
                if (!record.isNull("region"))
                    itemView.regionView.setText(CisUtils.optJsonString(record, "region"));
                else
                    itemView.regionView.setVisibility(View.GONE);
                movedToOperator = CisUtils.optJsonString(record, "moved2operator");
                operator = CisUtils.optJsonString(record, "operator");
                // If moved2operator is empty, the plain operator is shown, or the field is hidden
                // when that is empty too. If the operator is empty or equal to moved2operator,
                // only moved2operator is shown. Otherwise, for example with "B" and "A", the field
                // shows "B (A)" and the indicator becomes visible.
                if (TextUtils.isEmpty(movedToOperator))
                {
                    if (TextUtils.isEmpty(operator))
                        itemView.operatorView.setVisibility(View.GONE);
                    else
                        itemView.operatorView.setText(operator);
                    itemView.indicatorView.setVisibility(View.GONE);
                } else
                if (TextUtils.isEmpty(operator) || movedToOperator.equals(operator))
                {
                    itemView.operatorView.setText(movedToOperator);
                    itemView.indicatorView.setVisibility(View.GONE);
                } else
                {
                    itemView.operatorView.setText((new StringBuilder()).append(movedToOperator).append(" (").append(operator).append(")").toString());
                    itemView.indicatorView.setVisibility(View.VISIBLE);
                }
                // request_time is treated as epoch milliseconds and formatted with the device
                // locale's default date-time format.
                if (!record.isNull("request_time"))
                    itemView.timeView.setText(DateFormat.getInstance().format(Long.valueOf(CisUtils.optJsonLong(record, "request_time"))));
                else
                    itemView.timeView.setVisibility(View.GONE);
            }
        }
    }
}
