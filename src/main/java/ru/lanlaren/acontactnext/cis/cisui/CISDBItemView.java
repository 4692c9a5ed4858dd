/*
 * One row of the records list: it holds a record JSONObject and the views that display its fields.
 * CISDBItemListView sets item and itemListener right after inflating the row. onFinishInflate
 * finds the child views and attaches an ItemClickListener to the whole row and a
 * DeleteClickListener to the delete icon, each given this row.
 */
package ru.lanlaren.acontactnext.cis.cisui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.ActionDispatcher;

import listeners.ItemClickListener;
import listeners.DeleteClickListener;

import org.json.JSONObject;

import ru.lanlaren.whosenumber.R;

public class CISDBItemView extends LinearLayout {

    public JSONObject item;
    public TextView numberView;
    public TextView displayNameView;
    public TextView nicknameView;
    public TextView companyView;
    public TextView timeView;
    public ImageView indicatorView;
    public ImageView deleteButton;
    public ActionDispatcher itemListener;

    /**
     * Reads the number text currently displayed in the row, not the value stored in item.
     */
    public String getNumber() { return numberView.getText().toString(); }

    public JSONObject getJsonObject() {
        return item;
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        numberView = findViewById(R.id.tvNumber);
        displayNameView = findViewById(R.id.tvDisplayName);
        nicknameView = findViewById(R.id.tvNickname);
        companyView = findViewById(R.id.tvCompany);
        timeView = findViewById(R.id.tvTime);
        deleteButton = findViewById(R.id.ivDelete);
        indicatorView = findViewById(R.id.ivIndicator);
        this.setOnClickListener(new ItemClickListener(this));
        deleteButton.setOnClickListener(new DeleteClickListener(this));
    }

    public CISDBItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
