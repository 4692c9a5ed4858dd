/*
 * Click handler for the service editor's month limit field, holding only the activity whose layout
 * it changes on each click.
 */
package webservice;

import android.view.View;

import ru.lanlaren.acontactnext.webservices.activities.WSAddEditServiceActivity;
import ru.lanlaren.whosenumber.R;

/**
 * End icon of the editor's month limit field: shows its helper hint when hidden and clears it when shown.
 */
public final class MonthLimitClickListener implements View.OnClickListener
{
    public final WSAddEditServiceActivity activity;

    public MonthLimitClickListener(final WSAddEditServiceActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view)
    {
        // The enabled flag is the only record of whether the hint shows, so no counter is kept
        // here.
        activity.monthLimitLayout.setHelperText(activity.monthLimitLayout.isHelperTextEnabled() ? null : activity.getString(R.string.cis_month_limit_hint));
    }
}
