package ru.lanlaren.acontactnext.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

import app.ui.layout.HierarchyChangeForwarder;

/**
 * A RadioGroup whose buttons sit in nested rows (e.g. a FlexboxLayout): one checked button among
 * all of them, reported to the group's OnCheckedChangeListener.
 */
public class MultiRowsRadioGroup extends RadioGroup {

    public static final int NONE = View.NO_ID;

    public int checkedId = NONE;
    public OnCheckedChangeListener listener;
    public boolean updating;

    public MultiRowsRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnHierarchyChangeListener(new HierarchyChangeForwarder(this, 1));
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /* Collects every RadioButton under the view group, at any depth. */
    public static void collectRadioButtons(ViewGroup group, ArrayList<RadioButton> buttons) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton)
                buttons.add((RadioButton) child);
            else if (child instanceof ViewGroup)
                collectRadioButtons((ViewGroup) child, buttons);
        }
    }

    /* Makes the button part of this group: checking it unchecks the others. */
    public void setupRadioButton(RadioButton button) {
        if (button.getId() == View.NO_ID)
            button.setId(View.generateViewId());
        if (button.isChecked())
            checkedId = button.getId();
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if (!isChecked || updating)
                    return;
                updating = true;
                ArrayList<RadioButton> buttons = new ArrayList<RadioButton>();
                collectRadioButtons(MultiRowsRadioGroup.this, buttons);
                for (RadioButton other : buttons)
                    if (other != view)
                        other.setChecked(false);
                updating = false;
                checkedId = view.getId();
                if (listener != null)
                    listener.onCheckedChanged(MultiRowsRadioGroup.this, checkedId);
            }
        });
    }
}
