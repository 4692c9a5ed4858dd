/*
 * Routes one kind of broadcast per instance to the main activity. The type chosen at construction
 * selects a command handler, an info-response handler, a service-reset handler or a caller-info
 * response handler. The handlers act on the activity by calling requestUpdate or by raising its
 * serviceResetRequested, operatorCacheReset or callerInfoCacheReset flags. An intent without the
 * expected command extra or without extras is ignored.
 */
package callutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.cis.description.CisDescription;
import ru.lanlaren.whosenumber.MainActivity;

/**
 * BroadcastReceiver для обработки команд и ответов.
 * Получает ссылку на Activity для установки флагов.
 */
public final class CommandReceiver extends BroadcastReceiver {
    // Ссылка на главный класс
    private final MainActivity activity;

    /**
     * Selects the handler in onReceive: 0 command, 1 info response, 2 service reset, and any other
     * value the caller-info response.
     */
    private final int type;

    /**
     * The activity is held for the receiver's lifetime, since every handler writes to it.
     */
    public CommandReceiver(MainActivity activity, int type) {
        super();
        this.type = type;
        this.activity = activity;
    }

    /**
     * Обрабатывает входящие broadcast-сообщения.
     *
     * @param context Контекст приёмника.
     * @param intent Входящий интент с данными или командой.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (type) {
            case 0:
                receiveCommand(intent);
                break;
            case 1:
                receiveInfoResponse(intent);
                break;
            case 2:
                receiveReinitialiseService(intent);
                break;
            default:
                receiveCallerInfoResponse(intent);
                break;
        }
    }

    /**
     * Обработчик команды запроса.
     */
    private void receiveCommand(Intent intent) {
        // Проверяем, что команда — запрос
        if (intent.getStringExtra("command") != null) {
            String command = intent.getStringExtra("command");
            // Only the exact string request triggers an update; any other command is ignored.
            if ("request".equals(command)) {
                activity.requestUpdate();
            }
        }
    }

    private void receiveReinitialiseService(Intent intent) {
        if (intent.getStringExtra("command") != null) {
            String command = intent.getStringExtra("command");
            if ("reset".equals(command)) {
                // Sets a flag on the activity rather than acting directly.
                activity.serviceResetRequested = true;
            }
        }
    }

    private void receiveInfoResponse(Intent intent) {
        Bundle response = intent.getExtras();
        if (response == null) {
            return;
        }
        // Unlike the caller-info handler, an absent data_valid counts as valid here.
        boolean dataValid = response.getBoolean("data_valid", true);
        String operator = response.getString("operator");
        String region = response.getString("region");
        String movedToOperator = response.getString("moved2operator");
        response.getString("t_operator");
        response.getString("t_region");
        response.getString("t_moved2operator");
        String number = response.getString("number");
        response.getString("callid");
        response.getString("tag");
        "3".equals(response.getString("protocol_version", "1"));
        response.getBoolean("inetavailable", false);
        response.getLong("request_time");
        response.getLong("request_duration");
        response.getBoolean("response_cashed", false);
        response.getInt("intent_count", 0);
        response.getInt("intent_processed", 0);
        response.getBoolean("reset_data", false);
        TextUtils.isEmpty(movedToOperator);
        if (dataValid && TextUtils.isEmpty(operator) && TextUtils.isEmpty(region)) {
            TextUtils.isEmpty(movedToOperator);
        }
        // A valid response whose number is clearcache requests an operator cache reset.
        if (dataValid && "clearcache".equals(number)) {
            activity.operatorCacheReset = true;
        }
    }

    private void receiveCallerInfoResponse(Intent intent) {
        Bundle response = intent.getExtras();
        if (response == null) {
            return;
        }
        response.getBoolean("captcharequest", false);
        response.getBoolean("needrerequest", false);
        // Counts as invalid when absent, and is forced to invalid below unless the protocol
        // version is 2.
        boolean dataValid = response.getBoolean("data_valid", false);
        response.getBoolean("inetavailable", false);
        response.getString("t_displayname");
        response.getString("t_company");
        response.getString("t_rating");
        response.getString("t_positive_count");
        response.getString("t_neutral_count");
        response.getString("t_negative_count");
        response.getString("t_phonenumber");
        response.getString("t_phonelabel");
        response.getString("t_notes");
        response.getString("t_nickname");
        response.getString("t_geoinfo");
        response.getString("t_userdata1");
        response.getString("t_userdata2");
        response.getString("t_userdata3");
        response.getString("t_userdata4");
        response.getString("t_userdata5");
        String displayName = response.getString("di_displayname");
        String company = response.getString("di_company");
        String phoneNumber = response.getString("di_phonenumber");
        String phoneLabel = response.getString("di_phonelabel");
        String notes = response.getString("di_notes");
        String nickname = response.getString("di_nickname");
        String geoInfo = response.getString("di_geoinfo");
        int positiveCount = CisDescription.getIntFromBundle("di_positive_count", response);
        int neutralCount = CisDescription.getIntFromBundle("di_neutral_count", response);
        int negativeCount = CisDescription.getIntFromBundle("di_negative_count", response);
        int rating = CisDescription.getIntFromBundle("di_rating", response);
        // Counts are normalized. If none is positive, all three become -1 and the bundle rating is
        // kept. Otherwise each negative count becomes 0 and the rating is replaced by the majority
        // rule. Positive 5, neutral 1, negative 2 gives 0 since 5 > 3; 2, 2, 3 gives 1 since
        // neither 3 > 4 nor 2 > 5; 0, 0, 4 gives 2.
        if (positiveCount <= 0 && neutralCount <= 0 && negativeCount <= 0) {
            positiveCount = -1;
            neutralCount = -1;
            negativeCount = -1;
        } else {
            if (positiveCount < 0) {
                positiveCount = 0;
            }
            if (neutralCount < 0) {
                neutralCount = 0;
            }
            if (negativeCount < 0) {
                negativeCount = 0;
            }
            // Рейтинг по преобладающим отзывам: 0 — положительный, 1 — нейтральный, 2 — отрицательный
            rating = negativeCount > positiveCount + neutralCount ? 2 : positiveCount > neutralCount + negativeCount ? 0 : 1;
        }
        String number = response.getString("number");
        response.getString("numbere164");
        response.getString("callid");
        response.getString("tag");
        response.getString("requester");
        response.getLong("request_time");
        response.getLong("request_duration");
        response.getBoolean("response_cashed", false);
        response.getString("di_userdata1");
        response.getString("di_userdata2");
        response.getString("di_userdata3");
        response.getString("di_userdata4");
        response.getString("di_userdata5");
        // A missing protocol_version defaults to 1, so it also invalidates the data.
        if (!"2".equals(response.getString("protocol_version", "1"))) {
            dataValid = false;
        }
        response.getInt("intent_count", 0);
        response.getInt("intent_processed", 0);
        if (dataValid && rating < 0 && positiveCount < 0 && neutralCount < 0 && negativeCount < 0
                && TextUtils.isEmpty(displayName) && TextUtils.isEmpty(company)
                && TextUtils.isEmpty(phoneNumber) && TextUtils.isEmpty(phoneLabel)
                && TextUtils.isEmpty(notes) && TextUtils.isEmpty(nickname)) {
            TextUtils.isEmpty(geoInfo);
        }
        // Either reset or clearcache as the number, with valid data, requests a caller-info cache
        // reset.
        if (dataValid && ("reset".equals(number) || "clearcache".equals(number))) {
            activity.callerInfoCacheReset = true;
        }
    }

}
