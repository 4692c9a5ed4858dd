/*
 * Stores the row picked in the editor's request-method dropdown on the activity and queues a new
 * URL check on its handler.
 */
package widget;

import android.view.View;
import android.widget.AdapterView;

import ru.lanlaren.acontactnext.webservices.activities.WSAddEditServiceActivity;

/**
 * Kind 2, the request-method dropdown of the service editor: keeps the chosen index and checks the
 * URL again, since the %s rule depends on the method.
 */
public final class AutoCompleteItemClickListener implements AdapterView.OnItemClickListener
{
    public final int    kind;
    public final Object target;

    public AutoCompleteItemClickListener(final int kind, final Object target)
    {
        this.kind   = kind;
        this.target = target;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
    {
        // The cast requires target to be the editor activity; any other object throws
        // ClassCastException here.
        final WSAddEditServiceActivity activity = (WSAddEditServiceActivity) target;
        // The row index from the dropdown's adapter is stored unchanged.
        activity.requestMethodIndex = position;
        // Removing first leaves at most one pending check, so quick successive picks run a single
        // check, posted after the latest index is stored.
        activity.handler.removeCallbacks(activity.urlCheckTask);
        activity.handler.post(activity.urlCheckTask);
    }
}
