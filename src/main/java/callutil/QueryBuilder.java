/*
 * Static helpers for string concatenation, an emptiness test on a TextInputLayout, and the Context
 * calls for broadcasting and for binding services. The class is abstract and holds no state.
 */
package callutil;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Small shared helpers: string joins, the empty-field test of a TextInputLayout, and the
 * broadcast and binding calls the services use.
 */
public abstract class QueryBuilder {
    /**
     * This uses Java string concatenation, so a null argument becomes the text "null":
     * concat(null, "x") gives "nullx".
     */
    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * Returns the builder so callers can append more.
     */
    public static StringBuilder join(String a, String b, String c) {
        StringBuilder sb = new StringBuilder();
        sb.append(a);
        sb.append(b);
        sb.append(c);
        return sb;
    }

    /**
     * True when the layout's field holds no text.
     */
    public static boolean isEmpty(TextInputLayout layout) {
        // A layout without an EditText counts as empty, but text made only of whitespace does not.
        return layout.getEditText() == null || layout.getEditText().getText().length() == 0;
    }

    public static void sendBroadcast(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }

    public static boolean bindService(Context context, Intent intent, ServiceConnection connection) {
        // BIND_AUTO_CREATE creates the service if needed and keeps it while the binding lasts. The
        // result is false when the system cannot bind to the service.
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public static void unbindService(Context context, ServiceConnection connection) {
        context.unbindService(connection);
    }
}
