/*
 * When the end icon of the answer postfix field is clicked, the listener switches that field's
 * hint on or off, working directly on the parser view it keeps.
 */
package app.webparser;

import android.view.View;

import ru.lanlaren.acontactnext.webservices.ui.WSResponseParserView;
import ru.lanlaren.whosenumber.R;

public final class AnswerPostfixEndIconListener implements View.OnClickListener
{
    /**
     * The toggle relies on setHelperText(null) switching helper text off, so the next click sees
     * isHelperTextEnabled as false and shows the hint again.
     */
    public final WSResponseParserView parserView;
    
    public AnswerPostfixEndIconListener(final WSResponseParserView parserView)
    {
        this.parserView = parserView;
    }
    
    @Override
    public void onClick(final View view)
    {
        // Shows the hint when hidden and clears it when shown. The section height is then
        // refreshed to match the changed helper line.
        parserView.answerPostfixLayout.setHelperText(parserView.answerPostfixLayout.isHelperTextEnabled() ? null : parserView.getContext().getString(R.string.cis_result_postfix_hint));
        parserView.expandableSection.refreshHeight();
    }
}
