/*
 * Executor that runs each submitted task inside the decor view's draw callback and makes a draw
 * happen soon after the task is submitted. The view tree observer keeps it as a draw listener
 * until a task has run and the activity's DrawState reports done, or, with no task pending, until
 * ten seconds of uptime after construction. Then it posts itself so that run removes the listener.
 */
package app.tasks;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.Executor;

import fragments.ReceiverRegistrar;

// Runs a task on the next draw and detaches once drawing is reported done or the deadline passes.
public final class PostDrawExecutor implements Executor, ViewTreeObserver.OnDrawListener, Runnable {
    public final long deadline;
    public final FragmentManagerHost activity;
    public Runnable pending;
    public boolean drawn;

    @Override
    public final void execute(Runnable command) {
        this.pending = command;
        View decorView = this.activity.getWindow().getDecorView();
        if (this.drawn) {
            // invalidate may only be called on the UI thread, and postInvalidate is the form that
            // works from other threads.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                decorView.invalidate();
            } else {
                decorView.postInvalidate();
            }
        } else {
            decorView.postOnAnimation(new PostedAction(1, this));
        }

    }

    @Override
    public final void onDraw() {
        Runnable task = this.pending;
        if (task != null) {
            task.run();
            this.pending = null;
            DrawState drawState = this.activity.drawState;
            // done is read while holding drawState.lock.
            synchronized (drawState.lock) {
                boolean done = drawState.done;
                if (!done) {
                    return;
                }
            }
        } else if (SystemClock.uptimeMillis() <= this.deadline) {
            return;
        }

        this.drawn = false;
        // Removal is posted, not done here, because ViewTreeObserver rejects removing an
        // OnDrawListener from inside onDraw.
        this.activity.getWindow().getDecorView().post(this);
    }

    @Override
    public final void run() {
        this.activity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this);
    }

    public PostDrawExecutor(ReceiverRegistrar activity) {
        this.activity = activity;
        this.deadline = SystemClock.uptimeMillis() + 10000L;
        this.drawn = false;
    }
}
