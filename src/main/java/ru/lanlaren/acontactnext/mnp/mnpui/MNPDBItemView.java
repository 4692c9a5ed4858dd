/*
 * A single row of the cached-record list. It holds its child views, the record it shows, and the
 * dispatcher set by MNPDBItemListView.showItems. onFinishInflate looks up the child views. It then
 * attaches one click listener to the whole row and a separate one to the delete image, each
 * constructed with this row.
 */
package ru.lanlaren.acontactnext.mnp.mnpui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.ActionDispatcher;

import org.json.JSONObject;

import listeners.ItemClickListener;
import listeners.DeleteClickListener;

import ru.lanlaren.whosenumber.R;

public class MNPDBItemView
        extends LinearLayout
{
    //
    // Views (UI)
    //

    public TextView numberView;
    public TextView regionView;
    public TextView operatorView;
    public TextView timeView;
    public ImageView indicatorView;
    public ImageView deleteButton;

    //
    // Members
    //

    public JSONObject jsonObject;
    public ActionDispatcher listener;

    //
    // Constructor
    //

    public MNPDBItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    //
    // Getters
    //

    public JSONObject getJsonObject() {
        return this.jsonObject;
    }

    public String getNumber() {
        // Reads back the displayed text, so for a record with no number it returns whatever text
        // the hidden view still holds.
        return this.numberView.getText().toString();
    }

    //
    // View implementation
    //

    public final void onFinishInflate()
    {
        super.onFinishInflate();
        // The lookups must happen here, after inflation, because showItems writes to these fields
        // right after inflating the row.
        numberView = findViewById(R.id.tvNumber);
        regionView = findViewById(R.id.tvRegion);
        operatorView = findViewById(R.id.tvOperator);
        timeView = findViewById(R.id.tvTime);
        deleteButton = findViewById(R.id.ivDelete);
        indicatorView = findViewById(R.id.ivIndicator);
        setOnClickListener(new ItemClickListener(this));
        deleteButton.setOnClickListener(new DeleteClickListener(this));
    }
}
