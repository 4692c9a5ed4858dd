/*
 * Click listener holding WSAddEditServiceActivity, toggling the helper text of its
 * countryCodeLayout.
 */
package webservice;

import android.view.View;

import ru.lanlaren.acontactnext.webservices.activities.WSAddEditServiceActivity;
import ru.lanlaren.whosenumber.R;

/**
 * End icon of the editor's country code field: shows its helper hint when hidden and clears it when shown.
 */
public final class CountryCodeClickListener implements View.OnClickListener
{
    public final WSAddEditServiceActivity activity;

    public CountryCodeClickListener(final WSAddEditServiceActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view)
    {
        // On TextInputLayout, null helper text turns helper text off and non-null text turns it
        // on, so each tap flips the state. countryCodeLayout must already be set.
        activity.countryCodeLayout.setHelperText(activity.countryCodeLayout.isHelperTextEnabled() ? null : activity.getString(R.string.cis_country_code_hint));
    }
}
