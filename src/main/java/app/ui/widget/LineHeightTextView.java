/*
 * TextView that, after applying a text appearance, also sets a line height read from that
 * appearance, unless SuppressedExceptions.getThemeBoolean, given default true, reports the
 * textAppearanceLineHeightEnabled theme flag as false.
 */
package app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import app.ui.base.BaseTextView;

import ru.lanlaren.whosenumber.R;

import app.util.SuppressedExceptions;

import app.theme.ThemeAttrs;

public final class LineHeightTextView extends BaseTextView {
    @Override // android.widget.TextView
    public final void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        if (SuppressedExceptions.getThemeBoolean(context, R.attr.textAppearanceLineHeightEnabled, true)) {
            TypedArray a = context.getTheme().obtainStyledAttributes(resId, ThemeAttrs.TEXT_APPEARANCE);
            // Indices 1 and 2 of ThemeAttrs.TEXT_APPEARANCE are tried in that order; a negative
            // result means neither held a size and the line height is left unchanged.
            int size = resolveDimension(getContext(), a, 1, 2);
            a.recycle();
            if (size >= 0) {
                setLineHeight(size);
            }
        }
    }

    // Returns the first non-negative dimension among the given indices, resolving theme attribute references.
    public static int resolveDimension(Context context, TypedArray a, int... attrIds) {
        int result = -1;
        for (int i = 0; i < attrIds.length && result < 0; i++) {
            int attr = attrIds[i];
            TypedValue tv = new TypedValue();
            // A TYPE_ATTRIBUTE value refers to a theme attribute whose id is in tv.data, so it is
            // resolved through the current theme; any other value is read directly as a pixel
            // size, with -1 when absent.
            if (!a.getValue(attr, tv) || tv.type != TypedValue.TYPE_ATTRIBUTE) {
                result = a.getDimensionPixelSize(attr, -1);
            } else {
                TypedArray resolved = context.getTheme().obtainStyledAttributes(new int[]{tv.data});
                result = resolved.getDimensionPixelSize(0, -1);
                resolved.recycle();
            }
        }
        return result;
    }

    public LineHeightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
