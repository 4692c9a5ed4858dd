/*
 * On each keyboard-open callback, looks up the review activity's scroll view and posts a
 * ScrollRunnable to it. Close events are ignored. Posting runs the scroll later on the view's UI
 * thread rather than inside the callback.
 */
package callbacks;

import android.view.View;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import ru.lanlaren.acontactnext.cis.CISReviewActivity;
import ru.lanlaren.whosenumber.R;
import tasks.ScrollRunnable;

/**
 * Review screen: when the keyboard opens, the form is scrolled to its end so the field being typed
 * in stays visible.
 */
public final class ServiceCheckCallback implements KeyboardVisibilityEventListener {

    public final CISReviewActivity activity;

    public ServiceCheckCallback(CISReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVisibilityChanged(boolean open) {
        if (open) {
            // This is null when the current layout has no such id, and then nothing is posted.
            View scrollView = activity.findViewById(R.id.scrollView);
            if (scrollView != null)
                scrollView.post(new ScrollRunnable(19, scrollView));
        }
    }
}
