/*
 * Click handler for the parser name field's hint. It shows the name hint when no helper text is
 * shown and clears it otherwise, then refreshes the section height.
 */
package app.webparser;

import android.view.View;

import ru.lanlaren.acontactnext.webservices.ui.WSResponseParserView;
import ru.lanlaren.whosenumber.R;

public final class NameHintClickListener implements View.OnClickListener
{
    public final WSResponseParserView parserView;
    
    public NameHintClickListener(final WSResponseParserView parserView)
    {
        this.parserView = parserView;
    }
    
    @Override
    public void onClick(final View view)
    {
        parserView.nameLayout.setHelperText(parserView.nameLayout.isHelperTextEnabled() ? null : parserView.getContext().getString(R.string.cis_parser_name_hint));
        parserView.expandableSection.refreshHeight();
    }
}
