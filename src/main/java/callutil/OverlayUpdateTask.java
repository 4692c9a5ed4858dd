/*
 * Runnable run on the main thread that either removes the overlay window (mode 0) or applies its
 * current layout params again (any other mode). Mode 0 removes the root view only when both it and
 * the window manager exist, yet it always clears the view, params and manager and resets isBusy.
 * Other modes need all three fields non-null, which InCallEventReceiver checks before posting mode
 * 1.
 */
package callutil;

import android.view.ViewGroup;
import android.view.ViewManager;

public final class OverlayUpdateTask implements Runnable {
    public final int mode;
    public final CallInfoOverlay overlay;

    public OverlayUpdateTask(CallInfoOverlay overlay, int mode) {
        this.mode = mode;
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ViewManager windowManager = overlay.windowManager;
                if (windowManager != null) {
                    ViewGroup rootView = overlay.rootView;
                    if (rootView != null) {
                        windowManager.removeView(rootView);
                    }
                }

                overlay.rootView = null;
                overlay.layoutParams = null;
                overlay.windowManager = null;
                overlay.isBusy = false;
                break;
            }
            default:
                overlay.windowManager.updateViewLayout(overlay.rootView, overlay.layoutParams);
        }
    }
}
