/*
 * Click handler for a response parser's delete control. It builds a confirmation dialog whose
 * message names a response parser, adds the parser's name in quotes when nameLayout is not empty,
 * and ends with an are-you-sure line. The positive button gets DeleteDialogClickListener kind 0
 * and the negative button gets kind 1.
 */
package app.webparser;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import callutil.QueryBuilder;
import ru.lanlaren.acontactnext.webservices.ui.WSResponseParserView;
import ru.lanlaren.whosenumber.R;

public final class DeleteParserClickListener implements View.OnClickListener
{
    public final WSResponseParserView parserView;
    
    public DeleteParserClickListener(final WSResponseParserView parserView)
    {
        this.parserView = parserView;
    }

    @Override
    public void onClick(final View view)
    {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(parserView.getContext());
        dialogBuilder.setTitle(R.string.menu_deleteContact);
        String message = parserView.getContext().getString(R.string.response_parser);
        // Example: the name Price gives the response_parser text, a newline, "Price" in quotes, a
        // blank line and then the are_you_sure text.
        if (!QueryBuilder.isEmpty(parserView.nameLayout)) {
            final StringBuilder sb = new StringBuilder();
            sb.append(message);
            sb.append("\n");
            sb.append("\"");
            sb.append(parserView.nameLayout.getEditText().getText().toString());
            sb.append("\"");
            message = sb.toString();
        }
        final StringBuilder sb2 = new StringBuilder();
        sb2.append(message);
        sb2.append("\n\n");
        sb2.append(parserView.getContext().getString(R.string.are_you_sure));
        dialogBuilder.setMessage(sb2.toString());
        dialogBuilder.setPositiveButton(R.string.menu_deleteContact, new DeleteDialogClickListener(this, 0));
        dialogBuilder.setNegativeButton(R.string.custom_message_cancel, new DeleteDialogClickListener(this, 1));
        dialogBuilder.show();
    }
}
