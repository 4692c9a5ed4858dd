/*
 * Click handler for the service editor's maximum number length field, keeping no state beyond the
 * activity whose layout it changes on each click.
 */
package webservice;

import android.view.View;

import ru.lanlaren.acontactnext.webservices.activities.WSAddEditServiceActivity;
import ru.lanlaren.whosenumber.R;

/**
 * End icon of the editor's maximum number length field: shows its helper hint when hidden and clears it when shown.
 */
public final class MaxNumberLengthClickListener implements View.OnClickListener
{
    public final WSAddEditServiceActivity activity;

    public MaxNumberLengthClickListener(final WSAddEditServiceActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view)
    {
        // The helper text's enabled flag decides the branch, so one click shows the hint and the
        // next removes it.
        activity.maxNumberLengthLayout.setHelperText(activity.maxNumberLengthLayout.isHelperTextEnabled() ? null : activity.getString(R.string.cis_max_number_length_hint));
    }
}
