/*
 * Click handler for the service editor's open URL title field, holding only the activity whose
 * layout it changes on each click.
 */
package webservice;

import android.view.View;

import ru.lanlaren.acontactnext.webservices.activities.WSAddEditServiceActivity;
import ru.lanlaren.whosenumber.R;

/**
 * End icon of the editor's open URL title field: shows its helper hint when hidden and clears it when shown.
 */
public final class OpenUrlTitleClickListener implements View.OnClickListener
{
    public final WSAddEditServiceActivity activity;

    public OpenUrlTitleClickListener(final WSAddEditServiceActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view)
    {
        // The enabled flag is the only record of whether the hint shows, so no counter is kept
        // here.
        activity.openUrlTitleLayout.setHelperText(activity.openUrlTitleLayout.isHelperTextEnabled() ? null : activity.getString(R.string.cis_open_url_title_hint));
    }
}
