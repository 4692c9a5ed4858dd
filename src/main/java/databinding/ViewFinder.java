/*
 * Looks up a view by id beneath the direct children of a root layout and returns the first match,
 * or null when there is none.
 */
package databinding;

import android.view.View;
import android.view.ViewGroup;

/**
 * Finds a required view of an inflated layout among the root's children (as generated view
 * bindings do): the first child that is, or contains, a view with the id.
 */
public final class ViewFinder {
    public static View findChildViewById(View rootView, int id) {
        // A root that is not a ViewGroup has no children to search, so the result is null.
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup rootViewGroup = (ViewGroup) rootView;
        for (int i = 0; i < rootViewGroup.getChildCount(); i++) {
            // findViewById also matches the child itself. Children are tried in index order, so
            // the first match wins. The root's own id is never matched, because only its children
            // are searched.
            View view = rootViewGroup.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
