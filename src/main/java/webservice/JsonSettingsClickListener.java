/*
 * Click handler for the service editor's JSON settings field, keeping no state beyond the activity
 * whose layout it changes on each click.
 */
package webservice;

import android.view.View;

import ru.lanlaren.acontactnext.webservices.activities.WSAddEditServiceActivity;
import ru.lanlaren.whosenumber.R;

/**
 * End icon of the editor's JSON settings field: shows its helper hint when hidden and clears it when shown.
 */
public final class JsonSettingsClickListener implements View.OnClickListener
{
    public final WSAddEditServiceActivity activity;

    public JsonSettingsClickListener(final WSAddEditServiceActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view)
    {
        // The enabled flag is the only record of whether the hint is showing, so nothing else is
        // tracked between clicks.
        activity.jsonSettingsLayout.setHelperText(activity.jsonSettingsLayout.isHelperTextEnabled() ? null : activity.getString(R.string.cis_json_settings_hint));
    }
}
