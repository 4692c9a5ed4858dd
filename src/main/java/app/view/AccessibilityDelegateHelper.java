/*
 * Accessibility delegate whose behaviour is chosen by mode, with target cast to a different type
 * in each: 0 a MaterialButtonToggleGroup, 1 a CheckableImageButton, 2 a NavigationMenuItemView, 3
 * a TransientBarManager. Node info always comes from the original delegate first and is then
 * extended. Mode 1 also marks events checked, and mode 3 offers a dismiss action in node info and
 * handles it in performAccessibilityAction by dismissing the bar.
 */
package app.view;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.internal.NavigationMenuItemView;

import accessibility.NodeInfoWrapper;
import app.util.CollectionItems;
import bars.TransientBar;
import bars.TransientBarManager;
import views.AccessibilityDelegateBase;

public final class AccessibilityDelegateHelper
extends AccessibilityDelegateBase {
    /**
     * For modes 0 to 3 this must agree with the runtime type of target, or the first callback that
     * casts it fails with ClassCastException.
     */
    public final int mode;
    public final Object target;

    public AccessibilityDelegateHelper(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onPopulateAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        switch (this.mode) {
            case 1:
                super.onPopulateAccessibilityEvent(view, accessibilityEvent);
                accessibilityEvent.setChecked(((CheckableImageButton)this.target).isChecked());
                return;
            default:
                super.onPopulateAccessibilityEvent(view, accessibilityEvent);
                return;
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, NodeInfoWrapper nodeInfo) {
        AccessibilityNodeInfo info = nodeInfo.info;
        Object target = this.target;
        View.AccessibilityDelegate delegate = this.originalDelegate;
        switch (this.mode) {
            case 0: {
                delegate.onInitializeAccessibilityNodeInfo(view, info);
                MaterialButtonToggleGroup group = (MaterialButtonToggleGroup)target;
                // Stays -1 when view is not a MaterialButton or is not among the group's children.
                int index = -1;
                if (view instanceof MaterialButton) {
                    // position among the buttons counted by the group
                    int counted = 0;
                    for (int i = 0; i < group.getChildCount(); i++) {
                        if (group.getChildAt(i) == view) {
                            index = counted;
                            break;
                        }
                        // Only MaterialButton children passing group.c(i) raise the count, so for
                        // children A (counted), B (not counted), C, the view C gets index 1.
                        if (group.getChildAt(i) instanceof MaterialButton && group.c(i)) {
                            counted++;
                        }
                    }
                }
                // The computed index and the button's checked state go into the collection item
                // info.
                nodeInfo.setCollectionItemInfo(CollectionItems.obtain(0, 1, index, 1, ((MaterialButton)view).isChecked()));
                return;
            }
            case 1: {
                delegate.onInitializeAccessibilityNodeInfo(view, info);
                CheckableImageButton button = (CheckableImageButton)target;
                // Whether it is checkable comes from the button's e field, separately from its
                // current checked state.
                info.setCheckable(button.e);
                info.setChecked(button.isChecked());
                return;
            }
            case 2:
                delegate.onInitializeAccessibilityNodeInfo(view, info);
                info.setCheckable(((NavigationMenuItemView)target).x);
                return;
            default:
                delegate.onInitializeAccessibilityNodeInfo(view, info);
                // Both the action and the dismissable flag are added for mode 3 and for any mode
                // other than 0, 1 and 2.
                nodeInfo.addAction(AccessibilityNodeInfo.ACTION_DISMISS);
                info.setDismissable(true);
                return;
        }
    }

    @Override
    public final boolean performAccessibilityAction(View view, int action, Bundle bundle) {
        boolean handled;
        if (this.mode != 3) {
            return super.performAccessibilityAction(view, action, bundle);
        }
        // Only ACTION_DISMISS is consumed here and reported as handled; other actions in mode 3
        // fall through to the base class.
        if (action == AccessibilityNodeInfo.ACTION_DISMISS) {
            ((TransientBarManager)(TransientBar)this.target).dismiss(3);
            handled = true;
        } else {
            handled = super.performAccessibilityAction(view, action, bundle);
        }
        return handled;
    }
}
