/*
 * Click handler that toggles the connector field's helper hint on WSResponseParserView. It clears
 * the hint when it is shown and otherwise sets the hint string, then calls refreshHeight because
 * the hint changes the field's height.
 */
package app.webparser;

import android.view.View;

import ru.lanlaren.acontactnext.webservices.ui.WSResponseParserView;
import ru.lanlaren.whosenumber.R;

public final class ConnectorHintClickListener implements View.OnClickListener
{
    public final WSResponseParserView parserView;
    
    public ConnectorHintClickListener(final WSResponseParserView parserView)
    {
        this.parserView = parserView;
    }
    
    @Override
    public void onClick(final View view)
    {
        parserView.connectorLayout.setHelperText(parserView.connectorLayout.isHelperTextEnabled() ? null : parserView.getContext().getString(R.string.cis_connector_with_previous_result_hint));
        parserView.expandableSection.refreshHeight();
    }
}
