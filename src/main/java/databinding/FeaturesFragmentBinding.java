/*
 * Holds the root LinearLayout and the item list view of the features screen's inflated layout.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;

/**
 * View binding of fragment_features.
 */
public final class FeaturesFragmentBinding {
    public final LinearLayout root;
    public final View itemListView;

    public FeaturesFragmentBinding(LinearLayout root, View itemListView) {
        this.root = root;
        this.itemListView = itemListView;
    }
}
