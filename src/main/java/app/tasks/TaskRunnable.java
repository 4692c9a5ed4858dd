/*
 * Closes a FloatingWindow on the thread that runs it. run ignores kind and always casts target to
 * FloatingWindow. Each step checks its own state first, so a second run finds nothing left to do.
 */
package app.tasks;

import app.webparser.FloatingWindow;

/**
 * Work posted to the main thread. Kind 20 closes a FloatingWindow: it takes the window off the
 * screen and destroys its WebView.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        FloatingWindow window = (FloatingWindow) target;
        if (window.container != null && window.container.isAttachedToWindow()) {
            window.windowManager.removeView(window.container);
        }
        if (window.webView != null) {
            window.webView.destroy();
            // Nulling the field is what lets a later run skip destroy.
            window.webView = null;
        }
    }
}
