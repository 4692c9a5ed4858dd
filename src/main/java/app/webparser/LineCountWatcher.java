/*
 * Text watcher for WSResponseParserView fields, chosen by kind. Kind 0 watches the regex field,
 * and every kind other than 0 and 1 watches the empty-value regex field. Before a change it stores
 * the line count; after the change, when the count differs, it stores the new count and refreshes
 * the section height. Kind 1 only calls updateParserTitle after each change.
 */
package app.webparser;

import android.text.Editable;
import android.text.TextWatcher;

import ru.lanlaren.acontactnext.webservices.ui.WSResponseParserView;

public final class LineCountWatcher implements TextWatcher
{
    public final int                 kind;
    public final WSResponseParserView parserView;
    
    public LineCountWatcher(final WSResponseParserView parserView, final int kind)
    {
        this.kind        = kind;
        this.parserView = parserView;
    }
    
    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
    {
        switch (kind)
        {
            default:
            {
                parserView.emptyRegexLineCount = parserView.emptyRegexLayout.getEditText().getLineCount();
                break;
            }
            case 0:
            {
                parserView.regexLineCount = parserView.regexLayout.getEditText().getLineCount();
                break;
            }
            case 1:
            {
                // Kind 1 keeps no line count, so nothing is needed before the change.
                break;
            }
        }
    }
    
    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }
    
    @Override
    public void afterTextChanged(final Editable editable)
    {
        switch (kind)
        {
            default:
            {
                // Same check as kind 0, applied to the empty-value field.
                if (parserView.emptyRegexLineCount != parserView.emptyRegexLayout.getEditText().getLineCount()) {
                    parserView.emptyRegexLineCount = parserView.emptyRegexLayout.getEditText().getLineCount();
                    parserView.expandableSection.refreshHeight();
                    break;
                }
                break;
            }
            case 0:
            {
                // Example: the field had 2 lines and Enter makes 3, so the height refreshes once;
                // typing within a line keeps the count and skips the refresh.
                if (parserView.regexLineCount != parserView.regexLayout.getEditText().getLineCount()) {
                    parserView.regexLineCount = parserView.regexLayout.getEditText().getLineCount();
                    parserView.expandableSection.refreshHeight();
                    break;
                }
                break;
            }
            case 1:
            {
                parserView.updateParserTitle();
                break;
            }
        }
    }
}
