/*
 * Click handler that resets the call-info overlay it was built with, so the user can close the
 * overlay.
 */
package callutil;

import android.view.View;

public final class CloseClickListener implements View.OnClickListener {
    public final CallInfoOverlay overlay;

    public CloseClickListener(CallInfoOverlay overlay) {
        this.overlay = overlay;
    }

    public void onClick(View v) {
        overlay.reset();
    }
}
