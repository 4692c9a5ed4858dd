/*
 * Click handler that flips the window's locked flag, which DragTouchListener checks before
 * dragging. It also sets the lock button icon to the closed or open lock to match.
 */
package app.webparser;

import android.view.View;
import android.widget.ImageView;

import ru.lanlaren.whosenumber.R;

public final class LockToggleListener implements View.OnClickListener
{
    public final FloatingWindow window;
    
    public LockToggleListener(final FloatingWindow window)
    {
        this.window = window;
    }
    @Override
    public void onClick(final View view)
    {
        window.locked = !window.locked;
        ((ImageView)window.container.findViewById(R.id.lockButton)).setImageResource(window.locked ? R.drawable.round_lock_24 : R.drawable.round_lock_open_24);
    }
}
