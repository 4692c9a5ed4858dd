/*
 * Runnable that, depending on mode, cancels one of the settings fragment's pending runnables and
 * queues an ActionRunnable on the UI thread. Mode 0 removes reloadRunnable and posts
 * ActionRunnable 27; every other mode removes updateRunnable and posts 28.
 */
package app.permissions;

import ru.lanlaren.whosenumber.ui.SettingsFragment;
import app.tasks.ActionRunnable;

public final class SettingsDelayedTask implements Runnable {
    public int mode;
    public final SettingsFragment fragment;

    public SettingsDelayedTask(SettingsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    // Any mode other than 1 is treated as 0.
    public SettingsDelayedTask(SettingsFragment fragment, int mode, int flags) {
        this(fragment, mode != 1 ? 0 : 1);
    }


    @Override
    public final void run() {
        switch (this.mode) {
            default:
                // requireActivity throws once the fragment is detached, and the empty catch then
                // turns the task into a silent no-op.
                try {
                    this.fragment.handler.removeCallbacks(this.fragment.updateRunnable);
                    this.fragment.requireActivity().runOnUiThread(new ActionRunnable(28, this));
                } catch (Exception e) {
                }
                return;

            case 0:
                try {
                    this.fragment.handler.removeCallbacks(this.fragment.reloadRunnable);
                    this.fragment.requireActivity().runOnUiThread(new ActionRunnable(27, this));
                } catch (Exception e) {
                }
                return;

        }
    }

}
