/*
 * Button handler for the delete confirmation dialog that DeleteParserClickListener builds. Kind 0,
 * the positive button, cancels the dialog; when the parser view has an editorListener, it also
 * removes the view from the activity's responseParsersLayout and deletes the item by ID from the
 * service's response parser list. Any other kind only cancels the dialog.
 */
package app.webparser;

import android.content.DialogInterface;

import app.webservice.EditorKeyboardListener;
import ru.lanlaren.acontactnext.webservices.activities.WSAddEditServiceActivity;
import ru.lanlaren.acontactnext.webservices.model.WSObjectResponseParserListItem;
import ru.lanlaren.acontactnext.webservices.ui.WSResponseParserView;

public final class DeleteDialogClickListener implements DialogInterface.OnClickListener
{
    public final int                     kind;
    public final DeleteParserClickListener listener;
    
    public DeleteDialogClickListener(final DeleteParserClickListener listener, final int kind)
    {
        this.kind        = kind;
        this.listener = listener;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which)
    {
        switch (kind)
        {
            default:
            {
                dialogInterface.cancel();
                return;
            }
            case 0:
            {
                // The dialog is cancelled before the removal, so it closes even if the removal
                // throws.
                dialogInterface.cancel();
                final WSResponseParserView parserView = listener.parserView;
                final EditorKeyboardListener editorListener = parserView.editorListener;
                // With no editorListener, only the dialog closes and nothing is removed.
                if (editorListener != null)
                {
                    final WSObjectResponseParserListItem responseParserListItem = parserView.responseParserListItem;
                    final WSAddEditServiceActivity activity = editorListener.activity;
                    // The view and its model item are removed together, so the screen and the
                    // stored parser list stay in step.
                    activity.responseParsersLayout.removeView(parserView);
                    activity.servicesListItem.getResponseParserList().deleteItem(responseParserListItem.ID);
                    return;
                }
                return;
            }
        }
    }
}
