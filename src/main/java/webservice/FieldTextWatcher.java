/*
 * Debounced validation for the service editor fields. One watcher per field selects the matching
 * check task on the activity and schedules it on the activity's handler.
 */
package webservice;

import android.text.Editable;
import android.text.TextWatcher;

import app.webservice.AddEditTask;
import ru.lanlaren.acontactnext.webservices.activities.WSAddEditServiceActivity;

/**
 * Marks the editor changed and re-runs the field's check 500 ms after the last keystroke. Kinds:
 * 0 min length, 1 day limit, 2 month limit, 3 max length, 4 URL, 5 open URL, 6 name, 7 JSON.
 */
public final class FieldTextWatcher implements TextWatcher
{
    public final int                      kind;
    public final WSAddEditServiceActivity activity;

    public FieldTextWatcher(final WSAddEditServiceActivity activity, final int kind)
    {
        this.kind     = kind;
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    @Override
    public void afterTextChanged(final Editable editable)
    {
        // Any text change, typed or set in code, marks the editor as changed.
        activity.hasChanges = true;
        final AddEditTask task;
        switch (kind)
        {
            case 0:  task = activity.minLengthCheckTask; break;
            case 1:  task = activity.dayLimitCheckTask; break;
            case 2:  task = activity.monthLimitCheckTask; break;
            case 3:  task = activity.maxLengthCheckTask; break;
            case 4:  task = activity.urlCheckTask; break;
            case 5:  task = activity.openUrlCheckTask; break;
            case 6:  task = activity.nameCheckTask; break;
            // Kind 7 and any unknown kind fall through to the JSON check.
            default: task = activity.jsonCheckTask; break;
        }
        // Removing the pending run before posting restarts the delay on every change. Typing "abc"
        // quickly runs the check once, 500 ms after the c.
        activity.handler.removeCallbacks(task);
        activity.handler.postDelayed(task, 500);
    }
}
