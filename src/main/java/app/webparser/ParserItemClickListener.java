/*
 * Dropdown selection handler that stores the chosen position on WSResponseParserView. Kind 0 sets
 * dataItemPosition, kind 1 sets processingMethodPosition, and any other kind sets
 * dataTypePosition.
 */
package app.webparser;

import android.view.View;
import android.widget.AdapterView;

import ru.lanlaren.acontactnext.webservices.ui.WSResponseParserView;

public final class ParserItemClickListener implements AdapterView.OnItemClickListener
{
    public final int                 kind;
    public final WSResponseParserView parserView;
    
    public ParserItemClickListener(final WSResponseParserView parserView, final int kind)
    {
        this.kind        = kind;
        this.parserView = parserView;
    }
    
    @Override
    public final void onItemClick(final AdapterView adapterView, final View view, final int position, final long id)
    {
        switch (kind)
        {
            case 0:
            {
                // position is the row index within the dropdown's adapter.
                parserView.dataItemPosition = position;
                break;
            }
            case 1:
            {
                parserView.processingMethodPosition = position;
                break;
            }
            default:
            {
                parserView.dataTypePosition = position;
                // Only this kind calls updateFieldVisibility; HintOnClickListener later reads
                // dataTypePosition to pick its hint.
                parserView.updateFieldVisibility();
                break;
            }
        }
    }
}
