/*
 * When the end icon of the answer-parts separator field is clicked, the listener switches that
 * field's hint on or off. It keeps the parser view and works directly on its fields.
 */
package app.webparser;

import android.view.View;

import ru.lanlaren.acontactnext.webservices.ui.WSResponseParserView;
import ru.lanlaren.whosenumber.R;

public final class AnswerPartsSeparatorEndIconListener implements View.OnClickListener
{
    /**
     * The toggle relies on setHelperText(null) switching helper text off, so isHelperTextEnabled
     * reads false on the next click.
     */
    public final WSResponseParserView parserView;
    
    public AnswerPartsSeparatorEndIconListener(final WSResponseParserView parserView)
    {
        this.parserView = parserView;
    }
    
    @Override
    public void onClick(final View view)
    {
        // Shows the hint when hidden and clears it when shown. The section height is then
        // refreshed to match the changed helper line.
        parserView.answerPartsSeparatorLayout.setHelperText(parserView.answerPartsSeparatorLayout.isHelperTextEnabled() ? null : parserView.getContext().getString(R.string.cis_answer_parts_separator_hint));
        parserView.expandableSection.refreshHeight();
    }
}
