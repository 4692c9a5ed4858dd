/*
 * Holds the views of the agreements screen: its root, the accept button and three text views. Each
 * is passed in as its concrete widget type and stored as a plain View.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View binding of fragment_agreements.
 */
public final class FragmentAgreementsBinding {
    public final View root;
    public final View acceptButton;
    public final View clickTextView;
    public final View textView;
    public final View thankYouText;

    /**
     * The three TextView arguments share a type, so swapping two of them still compiles but binds
     * the wrong views. Their order must follow the field order.
     */
    public FragmentAgreementsBinding(LinearLayout root, Button acceptButton, TextView clickTextView,
                                     TextView textView, TextView thankYouText) {
        this.root = root;
        this.acceptButton = acceptButton;
        this.clickTextView = clickTextView;
        this.textView = textView;
        this.thankYouText = thankYouText;
    }
}
