/*
 * Holds the views that the inflated call list layout provides: the root, the check-number button,
 * the list view and the permissions hint text.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;

/**
 * View binding of fragment_calls.
 */
public final class FragmentCallsBinding {
    public final LinearLayout root;
    public final View checkNumberButton;
    public final View listView;
    public final View permissionsText;

    /**
     * Every child is taken as a plain View, so nothing here checks its widget type.
     */
    public FragmentCallsBinding(LinearLayout root, View checkNumberButton, View listView, View permissionsText) {
        this.root = root;
        this.checkNumberButton = checkNumberButton;
        this.listView = listView;
        this.permissionsText = permissionsText;
    }
}
