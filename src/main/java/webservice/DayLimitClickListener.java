/*
 * Click listener holding WSAddEditServiceActivity, toggling the helper text of its dayLimitLayout.
 */
package webservice;

import android.view.View;

import ru.lanlaren.acontactnext.webservices.activities.WSAddEditServiceActivity;
import ru.lanlaren.whosenumber.R;

/**
 * End icon of the editor's day limit field: shows its helper hint when hidden and clears it when shown.
 */
public final class DayLimitClickListener implements View.OnClickListener
{
    public final WSAddEditServiceActivity activity;

    public DayLimitClickListener(final WSAddEditServiceActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view)
    {
        // Null helper text disables it and a string enables it on TextInputLayout, so tapping
        // alternates between showing and hiding the day limit hint.
        activity.dayLimitLayout.setHelperText(activity.dayLimitLayout.isHelperTextEnabled() ? null : activity.getString(R.string.cis_day_limit_hint));
    }
}
