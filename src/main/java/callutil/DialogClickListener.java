package callutil;

import android.content.DialogInterface;

import app.util.AppUtils;
import ru.lanlaren.whosenumber.MainActivity;

/**
 * Dialog button handler. The pressed button is not checked: every button does the same thing for
 * the given type.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    private final int type;

    // Конструктор класса
    public DialogClickListener(MainActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity mainActivity;
        // Type 0 only dismisses the review notification. Any other type also swaps the pending
        // full-update request for the enabled flag and requests an update.
        switch (type) {
            case 0:
                mainActivity = activity;
                // Убираем нотификацию
                AppUtils.cancelReviewNotification(mainActivity);
                break;

            default:
                mainActivity = activity;
                // Убираем нотификацию
                AppUtils.cancelReviewNotification(mainActivity);
                String s = "oci_full_update_db_request";
                // Сбрасываем запрос на полное обновление БД
                AppUtils.setBooleanPref(mainActivity, s, false);
                // Включаем полное обновление БД
                AppUtils.setBooleanPref(mainActivity, "oci_full_update_db_enabled", true);
                activity.requestUpdate();
                break;
        }
    }
}
