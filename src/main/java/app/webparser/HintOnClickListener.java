/*
 * Click handler for the regex field's hint, which is chosen by the selected data type. It fetches
 * the WSSpanDataItem at dataTypePosition from the data type dropdown's adapter. Method ID 2
 * toggles the regex hint, ID 3 toggles the JSON template hint, and any other ID leaves the helper
 * text alone. The height is refreshed in every case.
 */
package app.webparser;

import android.view.View;
import android.widget.AutoCompleteTextView;

import ru.lanlaren.acontactnext.webservices.model.WSSpanDataItem;
import ru.lanlaren.acontactnext.webservices.ui.WSResponseParserView;
import ru.lanlaren.whosenumber.R;

public final class HintOnClickListener implements View.OnClickListener
{
    public final WSResponseParserView parserView;
    
    public HintOnClickListener(final WSResponseParserView parserView)
    {
        this.parserView = parserView;
    }
    
    @Override
    public void onClick(final View view)
    {
        // dataTypePosition must be a valid index for this adapter; ParserItemClickListener keeps
        // it current.
        final WSSpanDataItem dataTypeItem = (WSSpanDataItem)((AutoCompleteTextView)parserView.dataTypeLayout.getEditText()).getAdapter().getItem(parserView.dataTypePosition);
        if (dataTypeItem.getMethodId() == 2) {
            if (!parserView.regexLayout.isHelperTextEnabled()) {
                parserView.regexLayout.setHelperText(parserView.getContext().getString(R.string.cis_regex_expression_hint));
            }
            else {
                parserView.regexLayout.setHelperText(null);
            }
        }
        else if (dataTypeItem.getMethodId() == 3) {
            if (!parserView.regexLayout.isHelperTextEnabled()) {
                parserView.regexLayout.setHelperText(parserView.getContext().getString(R.string.cis_json_template_hint));
            }
            else {
                parserView.regexLayout.setHelperText(null);
            }
        }
        parserView.expandableSection.refreshHeight();
    }
}
