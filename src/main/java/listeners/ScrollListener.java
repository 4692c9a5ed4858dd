/*
 * Shows the call list's fast scroller while the list moves and schedules it to hide once the list
 * stops. It shares the handler, the hide runnable and the last scroll state with CallsFragment and
 * TouchListener.
 */
package listeners;

import android.widget.AbsListView;

import ru.lanlaren.whosenumber.ui.CallsFragment;

/**
 * Fast scroll of the call list (kind 1): shown while the list moves, hidden again 2 s after it
 * comes to rest.
 */
public final class ScrollListener implements AbsListView.OnScrollListener {
    public final int kind;
    public final CallsFragment fragment;

    public ScrollListener(int kind, CallsFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // The state is saved first, so that onScroll and TouchListener can tell whether the list
        // is at rest.
        fragment.lastScrollState = scrollState;
        if (scrollState == SCROLL_STATE_IDLE) {
            // Any pending hide is removed before a new one is posted, so only one hide is queued
            // and its 2000 ms delay restarts from this stop.
            fragment.handler.removeCallbacks(fragment.hideFastScrollRunnable);
            fragment.handler.postDelayed(fragment.hideFastScrollRunnable, 2000);
        } else {
            // Any non-idle state, whether a touch scroll or a fling, shows the fast scroller.
            CallsFragment.enableFastScroll(fragment);
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This acts only when the first visible row changes, so small moves within one row do not
        // call enableFastScroll again.
        if (firstVisibleItem != fragment.lastFirstVisibleItem) {
            fragment.lastFirstVisibleItem = firstVisibleItem;
            // While the list is at rest, a change of the first row does not show the scroller.
            if (fragment.lastScrollState != SCROLL_STATE_IDLE) {
                CallsFragment.enableFastScroll(fragment);
            }
        }
    }
}
