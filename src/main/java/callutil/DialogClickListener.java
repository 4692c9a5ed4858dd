/*
 * Handles dialog button presses for the main activity, whichever button was pressed. Each press
 * cancels the review notification. For any type other than 0 it also clears the full database
 * update request preference, enables full database updates and asks the activity for an update.
 */
package callutil;

import android.content.DialogInterface;

import app.util.AppUtils;
import ru.lanlaren.whosenumber.MainActivity;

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
        switch (type) {
            case 0:
                // Убираем нотификацию
                AppUtils.cancelReviewNotification(activity);
                break;

            default:
                // Убираем нотификацию
                AppUtils.cancelReviewNotification(activity);
                // Сбрасываем запрос на полное обновление БД
                AppUtils.setBooleanPref(activity, "oci_full_update_db_request", false);
                // Включаем полное обновление БД
                AppUtils.setBooleanPref(activity, "oci_full_update_db_enabled", true);
                activity.requestUpdate();
                break;
        }
    }
}
