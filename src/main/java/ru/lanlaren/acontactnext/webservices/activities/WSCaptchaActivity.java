/*
 * Clears the captcha notification (tag "captha_request", id 999), binds the captcha image, input
 * field, send button and action text, and reads the preference-store name from the intent. It then
 * closes itself at the end of onCreate. onSendCaptchaValue hands the typed text to
 * CaptchaAndUpdateTask.
 */
package ru.lanlaren.acontactnext.webservices.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.runtime.BaseActivity;

import prefs.PreferencesProvider;

import ru.lanlaren.whosenumber.R;

import app.webservice.CaptchaAndUpdateTask;

public class WSCaptchaActivity extends BaseActivity {
    public String sharedPrefsName;
    public ImageView captchaImage;
    public TextView captchaInput;
    public Button sendCaptchaButton;
    public TextView actionView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cisactivity_captcha);

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel("captha_request",999);
        captchaImage = findViewById(R.id.imageViewCaptcha);
        captchaInput = findViewById(R.id.etCaptchaValue);
        sendCaptchaButton = findViewById(R.id.sendCaptchaValue);
        TextView phoneNumber = findViewById(R.id.phonenumber);
        actionView = findViewById(R.id.action);
        sharedPrefsName = getIntent().getStringExtra("ws_shared_prefs_name");
        if (!TextUtils.isEmpty(sharedPrefsName)) {
            PreferencesProvider prefs = PreferencesProvider.getPreferences(0,this, sharedPrefsName);
        }
        // Runs on every path through onCreate, so the activity finishes right after its views are
        // bound.
        finish();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Takes a View so it can serve as a click handler. Empty input is ignored and no task is
     * started.
     */
    public void onSendCaptchaValue( View v) {
        String captchaValue = captchaInput.getText().toString();
        if (!TextUtils.isEmpty(captchaValue)) {
            // The task gets this activity and mode 0, and the text is its single execute argument.
            new CaptchaAndUpdateTask(this, 0).execute(captchaValue);
        }
    }

}
