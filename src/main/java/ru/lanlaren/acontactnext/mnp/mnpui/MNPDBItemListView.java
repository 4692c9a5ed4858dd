package ru.lanlaren.acontactnext.mnp.mnpui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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

/**
 * Vertical list with one inflated MNPDBItemView per cached JSON record.
 */
public class MNPDBItemListView
        extends LinearLayout
{

    //
    // Members
    //

    public LayoutInflater inflater;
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
        // Returns the list last given to showItems, in sorted order, or null before the first
        // call.
        return items;
    }

    //
    // View implementation
    //

    public final void onFinishInflate()
    {
        super.onFinishInflate();
        // The inflater is fetched here, so showItems only works after inflation has finished.
        inflater = (LayoutInflater)getContext().getSystemService("layout_inflater");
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
            JSONObject jsonobject;
            MNPDBItemView mnpdbitemview;
            String movedToOperator;
            String operator;
            for (Iterator iterator = items.iterator(); iterator.hasNext(); addView(mnpdbitemview))
            {
                jsonobject = (JSONObject)iterator.next();
                // The row is inflated without a parent, and the loop's update clause attaches it
                // through addView.
                mnpdbitemview = (MNPDBItemView)inflater.inflate(R.layout.mnpdbitem_view, null, false);
                mnpdbitemview.jsonObject = jsonobject;
                mnpdbitemview.listener = listener;
                if (!jsonobject.isNull("number"))
                    mnpdbitemview.numberView.setText(CisUtils.optJsonString(jsonobject, "number"));
                else
                    mnpdbitemview.numberView.setVisibility(8);
                if (!jsonobject.isNull("region"))
                    mnpdbitemview.regionView.setText(CisUtils.optJsonString(jsonobject, "region"));
                else
                    mnpdbitemview.regionView.setVisibility(8);
                movedToOperator = CisUtils.optJsonString(jsonobject, "moved2operator");
                operator = CisUtils.optJsonString(jsonobject, "operator");
                // With moved2operator "B" and operator "A", the row reads "B (A)" and the
                // indicator is shown. With only one of them, or with equal values, a single name
                // is shown and the indicator stays hidden.
                if (TextUtils.isEmpty(movedToOperator))
                {
                    if (TextUtils.isEmpty(operator))
                        mnpdbitemview.operatorView.setVisibility(8);
                    else
                        mnpdbitemview.operatorView.setText(operator);
                    mnpdbitemview.indicatorView.setVisibility(8);
                } else
                if (TextUtils.isEmpty(operator) || movedToOperator.equals(operator))
                {
                    mnpdbitemview.operatorView.setText(movedToOperator);
                    mnpdbitemview.indicatorView.setVisibility(8);
                } else
                {
                    mnpdbitemview.operatorView.setText((new StringBuilder()).append(movedToOperator).append(" (").append(operator).append(")").toString());
                    mnpdbitemview.indicatorView.setVisibility(0);
                }
                if (!jsonobject.isNull("request_time"))
                    mnpdbitemview.timeView.setText(DateFormat.getInstance().format(Long.valueOf(CisUtils.optJsonLong(jsonobject, "request_time"))));
                else
                    mnpdbitemview.timeView.setVisibility(8);
            }
        }
    }
}
