/*
 * Click handler for the service editor's request URL field, holding only the activity whose layout
 * it changes on each click.
 */
package webservice;

import android.view.View;

import ru.lanlaren.acontactnext.webservices.activities.WSAddEditServiceActivity;
import ru.lanlaren.whosenumber.R;

/**
 * End icon of the editor's request URL field: shows its helper hint when hidden and clears it when shown.
 */
public final class UrlClickListener implements View.OnClickListener
{
    public final WSAddEditServiceActivity activity;

    public UrlClickListener(final WSAddEditServiceActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view)
    {
        // The enabled flag decides the branch, so successive clicks alternate between the hint and
        // no hint.
        activity.urlLayout.setHelperText(activity.urlLayout.isHelperTextEnabled() ? null : activity.getString(R.string.cis_request_url_hint));
    }
}
