/*
 * Click handler for the default-value field's hint. A shown helper text is cleared and a hidden
 * one is set to its hint string, then expandableSection recomputes its height so the field still
 * fits.
 */
package app.webparser;

import android.view.View;

import ru.lanlaren.acontactnext.webservices.ui.WSResponseParserView;
import ru.lanlaren.whosenumber.R;

public final class DefaultValueHintClickListener implements View.OnClickListener
{
    public final WSResponseParserView parserView;
    
    public DefaultValueHintClickListener(final WSResponseParserView parserView)
    {
        this.parserView = parserView;
    }
    
    @Override
    public void onClick(final View view)
    {
        parserView.defaultValueLayout.setHelperText(parserView.defaultValueLayout.isHelperTextEnabled() ? null : parserView.getContext().getString(R.string.cis_default_value_if_the_result_is_empty_hint));
        parserView.expandableSection.refreshHeight();
    }
}
