/*
 * Holds a view and a kind code and acts on the view when run.
 */
package tasks;

import android.view.View;
import android.widget.ScrollView;

/**
 * Kind 19 scrolls a ScrollView to its end.
 */
public final class ScrollRunnable implements Runnable {

    public final int kind;
    public final View view;

    public ScrollRunnable(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void run() {
        // The view must be a ScrollView for kind 19; every other kind does nothing.
        if (kind == 19)
            ((ScrollView) view).fullScroll(View.FOCUS_DOWN);
    }
}
