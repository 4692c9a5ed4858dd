/*
 * Click handler for the answer prefix field's hint. It toggles the helper text on or off, then
 * refreshes the expandable section so its height matches.
 */
package app.webparser;

import android.view.View;

import ru.lanlaren.acontactnext.webservices.ui.WSResponseParserView;
import ru.lanlaren.whosenumber.R;

public final class PrefixHintClickListener implements View.OnClickListener
{
    public final WSResponseParserView parserView;
    
    public PrefixHintClickListener(final WSResponseParserView parserView)
    {
        this.parserView = parserView;
    }
    
    @Override
    public void onClick(final View view)
    {
        parserView.answerPrefixLayout.setHelperText(parserView.answerPrefixLayout.isHelperTextEnabled() ? null : parserView.getContext().getString(R.string.cis_result_prefix_hint));
        parserView.expandableSection.refreshHeight();
    }
}
