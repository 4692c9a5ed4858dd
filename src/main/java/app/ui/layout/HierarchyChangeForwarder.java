package app.ui.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.ArrayList;

import ru.lanlaren.acontactnext.ui.MultiRowsRadioGroup;

/**
 * One listener for two owners: kind 0 treats owner as a CoordinatorLayout, any other kind as a
 * MultiRowsRadioGroup. A mismatched kind throws ClassCastException.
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
		final int kind = this.kind;
		final ViewGroup owner = this.owner;
		switch (kind) {
			case 0: {
                // The user's own listener still gets the event; a null listener is simply skipped.
                final ViewGroup.OnHierarchyChangeListener listener = ((CoordinatorLayout) owner).mOnHierarchyChangeListener;
                if (listener != null) {
					listener.onChildViewAdded(parent, child);
                }
				return;
			}
			default: {
                final MultiRowsRadioGroup radioGroup = (MultiRowsRadioGroup) owner;
				// Only child ViewGroups added directly to the group are handled, so radio buttons
				// nested inside a row get wired to this group.
				if (parent == radioGroup && (child instanceof ViewGroup)) {
					final ViewGroup viewGroup = (ViewGroup) child;
                    int checkedId = MultiRowsRadioGroup.NONE;
					final ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
					if (viewGroup != null) {
						MultiRowsRadioGroup.collectRadioButtons(viewGroup, radioButtons);
					}
					for (final RadioButton setupRadioButton : radioButtons) {
						radioGroup.setupRadioButton(setupRadioButton);
					}
				}
				return;
			}
		}
	}

	@Override
	public final void onChildViewRemoved(final View parent, final View child) {
		final int kind = this.kind;
		final ViewGroup owner = this.owner;
		switch (kind) {
			case 0: {
                final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) owner;
                // The layout updates dependent children before the user's listener sees the
                // removal.
                coordinatorLayout.onChildViewsChanged(2);
                final ViewGroup.OnHierarchyChangeListener listener = coordinatorLayout.mOnHierarchyChangeListener;
                if (listener != null) {
                    listener.onChildViewRemoved(parent, child);
                }
                return;
            }
			default: {
                final MultiRowsRadioGroup radioGroup = (MultiRowsRadioGroup) owner;
				if (parent == radioGroup && (child instanceof ViewGroup)) {
					final ViewGroup viewGroup = (ViewGroup) child;
                    final int none = MultiRowsRadioGroup.NONE;
					final ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
					if (viewGroup != null) {
						MultiRowsRadioGroup.collectRadioButtons(viewGroup, radioButtons);
					}
					for (final RadioButton radioButton : radioButtons) {
						// Removed buttons stop reporting check changes to this group.
						radioButton.setOnCheckedChangeListener(null);
					}
				}
				return;
			}
		}
	}
}
