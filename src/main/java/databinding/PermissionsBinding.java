/*
 * Holds the views of the permissions request screen: the next button, the PermissionItemListView
 * of rows and two hint texts. getRoot gives the root back as a LinearLayout.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.lanlaren.whosenumber.ui.PermissionItemListView;

/**
 * View binding of fragment_permissions_request.
 */
public final class PermissionsBinding {
    public final LinearLayout root;
    public final View nextButton;
    /**
     * This field is stored as a View although a PermissionItemListView is passed in, so using its
     * list methods needs a cast back.
     */
    public final View permissionItemListView;
    public final View thankYouText;
    public final View toContinueText;

    public PermissionsBinding(LinearLayout root, Button nextButton, PermissionItemListView permissionItemListView,
                              TextView thankYouText, TextView toContinueText) {
        this.root = root;
        this.nextButton = nextButton;
        this.permissionItemListView = permissionItemListView;
        this.thankYouText = thankYouText;
        this.toContinueText = toContinueText;
    }

    /**
     * Returns the same object as the public root field.
     */
    public LinearLayout getRoot() {
        return root;
    }
}
