/*
 * Click handler that flips the overlay's hasShownInfo flag and swaps the lock button icon to
 * match: a closed lock when the flag is true and an open lock when it is false.
 */
package callutil;

import android.view.View;
import android.widget.ImageView;

import ru.lanlaren.whosenumber.R;

public final class LockToggleListener implements View.OnClickListener {

    public final CallInfoOverlay overlay;

    public LockToggleListener(CallInfoOverlay overlay) {
        this.overlay = overlay;
    }

    public void onClick(View v) {
        // XOR with true toggles the flag; the button is looked up in overlay.rootView, so the
        // overlay view must exist.
        overlay.hasShownInfo ^= true;
        ImageView lockButton = overlay.rootView.findViewById(R.id.lockButton);
        lockButton.setImageResource(overlay.hasShownInfo ? R.drawable.round_lock_24 : R.drawable.round_lock_open_24);
    }
}
