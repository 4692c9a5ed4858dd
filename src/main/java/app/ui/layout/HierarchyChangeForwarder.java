/*
 * Keeps the radio buttons nested in the rows of a MultiRowsRadioGroup connected to that group as
 * rows are added and removed. Both callbacks take the default branch for every kind and cast owner
 * to the group. They act only when the changed child is a ViewGroup attached directly to the
 * group, gather its buttons through collectRadioButtons, and then either set up each button or
 * clear its listener.
 */
package app.ui.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import java.util.ArrayList;

import ru.lanlaren.acontactnext.ui.MultiRowsRadioGroup;

/**
 * The hierarchy listener of a MultiRowsRadioGroup (kind 1): it wires the radio buttons of added
 * rows to the group and unhooks those of removed rows.
 */
public final class HierarchyChangeForwarder implements ViewGroup.OnHierarchyChangeListener {
	public final int kind;
	public final ViewGroup owner;

	public HierarchyChangeForwarder(final ViewGroup owner, final int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void onChildViewAdded(final View parent, final View child) {
		switch (kind) {
			default: {
                final MultiRowsRadioGroup radioGroup = (MultiRowsRadioGroup) owner;
				// A RadioButton added directly to the group is not a ViewGroup, so it is skipped
				// here.
				if (parent == radioGroup && (child instanceof ViewGroup)) {
					final ViewGroup viewGroup = (ViewGroup) child;
					final ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
					if (viewGroup != null) {
						MultiRowsRadioGroup.collectRadioButtons(viewGroup, radioButtons);
					}
					for (final RadioButton radioButton : radioButtons) {
						radioGroup.setupRadioButton(radioButton);
					}
				}
				return;
			}
		}
	}

	@Override
	public final void onChildViewRemoved(final View parent, final View child) {
		switch (kind) {
			default: {
                final MultiRowsRadioGroup radioGroup = (MultiRowsRadioGroup) owner;
				if (parent == radioGroup && (child instanceof ViewGroup)) {
					final ViewGroup viewGroup = (ViewGroup) child;
					final ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
					if (viewGroup != null) {
						MultiRowsRadioGroup.collectRadioButtons(viewGroup, radioButtons);
					}
					for (final RadioButton radioButton : radioButtons) {
						// After a row is removed, none of its buttons keeps a checked-change
						// listener.
						radioButton.setOnCheckedChangeListener(null);
					}
				}
				return;
			}
		}
	}
}
