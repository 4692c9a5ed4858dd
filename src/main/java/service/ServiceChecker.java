/*
 * Passes an activity and a keyboard-visibility listener through to the KeyboardVisibilityEvent
 * library and keeps no state of its own.
 */
package service;

import android.app.Activity;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

/**
 * Hooks a screen's keyboard-visibility listener up for the life of the activity.
 */
public final class ServiceChecker {

    /**
     * Nothing in this class removes the listener again.
     */
    public static void check(Activity activity, KeyboardVisibilityEventListener listener) {
        KeyboardVisibilityEvent.setEventListener(activity, listener);
    }
}
