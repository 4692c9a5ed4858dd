/*
 * Toggles the service editor's floating action button on keyboard-visibility callbacks: GONE while
 * the keyboard is open, VISIBLE once it closes. The activity given at construction is the only
 * state, and it is read again on every callback.
 */
package app.webservice;

import android.view.View;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import ru.lanlaren.acontactnext.webservices.activities.WSAddEditServiceActivity;

/**
 * Links the service editor to its parser sections (a parser's delete reaches the activity through
 * it) and hides the editor's FAB while the soft keyboard is up, so it covers no field.
 */
public final class EditorKeyboardListener implements KeyboardVisibilityEventListener
{
    public final WSAddEditServiceActivity activity;

    public EditorKeyboardListener(final WSAddEditServiceActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onVisibilityChanged(final boolean open)
    {
        // A null button makes the callback do nothing.
        if (activity.floatingActionButton != null) {
            activity.floatingActionButton.setVisibility(open ? View.GONE : View.VISIBLE);
        }
    }
}
