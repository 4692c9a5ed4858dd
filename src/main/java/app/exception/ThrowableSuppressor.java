/*
 * Adds a suppressed exception to a cause, calling Throwable.addSuppressed directly on newer
 * platforms and deferring to the parent handler otherwise.
 */
package app.exception;

import app.calls.CallUtils;
import app.platform.ThrowableHandler;

public class ThrowableSuppressor extends ThrowableHandler {
    @Override
    public final void addSuppressedCompat(Throwable cause, Throwable exception) {
        CallUtils.checkParameterNotNull(cause, "cause");
        CallUtils.checkParameterNotNull(exception, "exception");

        // Throwable.addSuppressed is only available from API level 19 on
        Integer sdkVersion = SdkVersion.value;
        // A null SdkVersion.value is treated as a platform that has addSuppressed.
        if (sdkVersion == null || sdkVersion >= 19) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressedCompat(cause, exception);
        }
    }
}
