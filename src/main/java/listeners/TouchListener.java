/*
 * Keeps the call list's fast scroller from hiding while a finger is down. It works with
 * ScrollListener through CallsFragment's handler, hide runnable and saved scroll state.
 */
package listeners;

import android.view.MotionEvent;
import android.view.View;

import ru.lanlaren.whosenumber.ui.CallsFragment;

/**
 * Fast scroll of the call list (kind 1): while a finger is down (for example on the fast-scroll
 * thumb) the pending hide is cancelled; lifting it at rest schedules the hide again. The touch is
 * never consumed.
 */
public final class TouchListener implements View.OnTouchListener {
    public final int kind;
    public final CallsFragment fragment;

    public TouchListener(int kind, CallsFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Removing the hide on touch down keeps the scroller up for as long as the finger
            // stays down.
            fragment.handler.removeCallbacks(fragment.hideFastScrollRunnable);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && fragment.lastScrollState == 0) {
            // The hide is posted only if the list is idle (state 0); after a fling, ScrollListener
            // posts it once the list stops. Clearing before posting leaves one pending hide, 2000
            // ms after the finger lifts.
            fragment.handler.removeCallbacks(fragment.hideFastScrollRunnable);
            fragment.handler.postDelayed(fragment.hideFastScrollRunnable, 2000);
        }
        // Returning false leaves the event to the list, so scrolling and clicks still work.
        return false;
    }
}
