package ru.lanlaren.acontactnext.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

/**
 * The app's text input layout, used by the web-service editor.
 */
public class AGTextInputLayout extends TextInputLayout {

    public AGTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
