/*
 * Click listener holding WSAddEditServiceActivity that grows its list of response parsers by one.
 */
package webservice;

import android.view.View;

import ru.lanlaren.acontactnext.webservices.activities.WSAddEditServiceActivity;

/**
 * The editor's FAB: adds a new parser to the service's list and a section for it at the end.
 */
public final class FabClickListener implements View.OnClickListener
{
    public final WSAddEditServiceActivity activity;

    public FabClickListener(final WSAddEditServiceActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view)
    {
        // The new item is added to the service's model first. createResponseParserView then builds
        // its section, which addView puts last in the layout.
        activity.responseParsersLayout.addView(activity.createResponseParserView(activity.servicesListItem.getResponseParserList().addNewItem()));
    }
}
