/*
 * Click handler for the empty-value regex field. It toggles the field's helper hint between shown
 * and cleared, then calls refreshHeight so the expandable section fits the field's new height.
 */
package app.webparser;

import android.view.View;

import ru.lanlaren.acontactnext.webservices.ui.WSResponseParserView;
import ru.lanlaren.whosenumber.R;

public final class EmptyValueHintClickListener implements View.OnClickListener
{
    public final WSResponseParserView parserView;
    
    public EmptyValueHintClickListener(final WSResponseParserView parserView)
    {
        this.parserView = parserView;
    }
    
    @Override
    public void onClick(final View view)
    {
        parserView.emptyRegexLayout.setHelperText(parserView.emptyRegexLayout.isHelperTextEnabled() ? null : parserView.getContext().getString(R.string.cis_values_that_are_equivalent_to_empty_hint));
        parserView.expandableSection.refreshHeight();
    }
}
