/*
 * Static factories that only wrap Toast.makeText. The private constructor prevents instances.
 */
package toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Builds toasts; the caller shows them. Duration is Toast.LENGTH_SHORT (0) or LENGTH_LONG (1).
 */
public final class ToastUtils {
    private ToastUtils() {
    }

    /** A toast with the given text, which may be styled (for example from Html.fromHtml). */
    public static Toast makeText(int duration, Context context, CharSequence text) {
        return Toast.makeText(context, text, duration);
    }

    /**
     * Takes a string resource instead of text. Note that duration comes last here but first in the
     * other overload.
     */
    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }
}
