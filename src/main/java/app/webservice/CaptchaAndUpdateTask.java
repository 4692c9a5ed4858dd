/*
 * AsyncTask with two behaviours chosen by mode, with target cast to the activity each one serves.
 * Mode 0 serves the captcha screen: onPreExecute locks its input and send button, and
 * onPostExecute unlocks them, reads a JSONObject result and decides on a toast message and whether
 * to close the screen. Any other mode serves the main screen: doInBackground decides whether an
 * offline database update is due, and onPostExecute either starts that update or asks the user
 * about a pending full update.
 */
package app.webservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.cis.description.CisDescription;
import app.offlinedb.DatabaseRegistry;
import app.offlinedb.OfflineDbManager;
import app.runtime.BaseActivity;
import androidx.appcompat.app.AlertDialog;
import app.tasks.ActionRunnable;
import app.util.AppUtils;
import callutil.DialogClickListener;
import cis.services.CisUtils;
import dialogs.DialogActionListener;
import prefs.PreferencesProvider;
import toast.ToastUtils;
import ru.lanlaren.acontactnext.webservices.activities.WSCaptchaActivity;
import ru.lanlaren.whosenumber.MainActivity;
import ru.lanlaren.whosenumber.R;

public final class CaptchaAndUpdateTask extends AsyncTask {
    public final BaseActivity target;
    public final int mode;

    public CaptchaAndUpdateTask(BaseActivity target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        switch (this.mode) {
            case 0: {
                String captchaText = ((String[]) params)[0];
                return null;
            }
            default: {
                MainActivity mainActivity = (MainActivity) this.target;
                if (CisUtils.isNetworkAvailable(mainActivity, false)) {
                    // A pending full-update request or an unexpired database returns FALSE, which
                    // sends onPostExecute to the branch that may show the full-update dialog.
                    if (AppUtils.getBooleanPref(mainActivity, "oci_full_update_db_request", false) || !OfflineDbManager.isExpired()) {
                        return Boolean.FALSE;
                    }
                    // The lastcheck file in the getOcidbDir directory holds the time of the last
                    // check.
                    String lastCheck = CisUtils.readTextFile(new File(CisUtils.getOcidbDir(mainActivity), "lastcheck"));
                    // When readTextFile returns null, the update counts as due.
                    if (lastCheck != null) {
                        // The stored text must match yyyy-MM-dd-HH-mm; unparseable text returns
                        // TRUE, so a corrupt file cannot hold updates back.
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.US);
                        Calendar calendar = Calendar.getInstance();
                        try {
                            calendar.setTime(dateFormat.parse(lastCheck));
                        } catch (ParseException parseException) {
                            return Boolean.TRUE;
                        }
                        // No new check within 10 minutes of the last one.
                        calendar.add(Calendar.MINUTE, 10);
                        // E.g. a last check at 12:00 gives 12:10; at 12:05 that is not before now,
                        // so FALSE; at 12:15 it is, so TRUE.
                        if (!calendar.getTime().before(Calendar.getInstance().getTime())) {
                            return Boolean.FALSE;
                        }
                    }
                    return Boolean.TRUE;
                }
                // Without network the answer is FALSE, which can still reach the dialog branch;
                // that branch checks the network again itself.
                return Boolean.FALSE;
            }
        }
    }

    @Override
    public final void onPostExecute(Object taskResult) {
        switch (this.mode) {
            case 0: {
                JSONObject response = (JSONObject) taskResult;
                WSCaptchaActivity captchaActivity = (WSCaptchaActivity) this.target;
                // Controls are re-enabled and the input cleared on every outcome, before the
                // result is read.
                captchaActivity.captchaInput.setEnabled(true);
                captchaActivity.sendCaptchaButton.setEnabled(true);
                captchaActivity.captchaInput.setText("");
                // Stays as the toast text whenever no branch below sets a more specific one, e.g.
                // for a null result.
                String message = "Unknown error";
                boolean finish = false;
                if (response != null) {
                    // A gcerror field means failure: the toast shows the error field, or keeps
                    // "Unknown error" if that cannot be read, and the screen closes.
                    if (!response.isNull("gcerror")) {
                        try {
                            message = "Error: " + response.getString("error");
                        } catch (JSONException e) {
                            Log.e("CIS_CaptchaActivity", e.toString());
                        }
                        finish = true;
                    } else {
                        // -1 means no readable status, which falls into the last branch and closes
                        // the screen.
                        int statusCode = -1;
                        String errorCode = null;
                        if (!response.isNull("meta")) {
                            try {
                                JSONObject meta = response.getJSONObject("meta");
                                int code = !meta.isNull("httpStatusCode") ? meta.getInt("httpStatusCode") : -1;
                                if (!meta.isNull("errorCode")) {
                                    errorCode = meta.getString("errorCode");
                                }
                                statusCode = code;
                            } catch (JSONException e) {
                                Log.e("CIS_CaptchaActivity", e.toString());
                            }
                        }
                        // Only status 200, and 403 with error code 403004 plus a result object,
                        // are handled specially; every other status, including -1, closes the
                        // screen.
                        if (statusCode == 200) {
                            // The toast text depends on whether starting the service succeeded;
                            // either way the screen closes.
                            message = !CisDescription.startCisService(captchaActivity, "CIS_CaptchaActivity", false, null, null, null, false, null) ? "Resend request failed" : "Captcha accepted";
                            finish = true;
                        } else if (statusCode == 403 && "403004".equals(errorCode) && !response.isNull("result")) {
                            // a new captcha image came back with the rejection
                            try {
                                JSONObject result = response.getJSONObject("result");
                                String image;
                                if (!result.isNull("image") && !TextUtils.isEmpty(image = result.getString("image"))) {
                                    // The screen stays open so the user can answer the new image.
                                    byte[] imageBytes = Base64.decode(image, Base64.NO_WRAP);
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                                    captchaActivity.captchaImage.setImageBitmap(bitmap);
                                    message = "Your code is invalid, please try again.";
                                    captchaActivity.actionView.setText("Your code is invalid, please try again. (null)");
                                } else {
                                    // A 403004 reply without an image closes the screen like other
                                    // failures.
                                    finish = true;
                                }
                            } catch (JSONException e) {
                                Log.e("CIS_CaptchaActivity", e.toString());
                                finish = true;
                            }
                        } else {
                            finish = true;
                        }
                    }
                } else {
                    finish = true;
                }
                // The toast is created before the screen is closed.
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.makeText(Toast.LENGTH_LONG, captchaActivity, message).show();
                }
                if (finish) {
                    captchaActivity.finish();
                }
                return;
            }
            default: {
                Boolean needsUpdate = (Boolean) taskResult;
                // A null result is treated like FALSE.
                if (needsUpdate != null && needsUpdate) {
                    Context context = (MainActivity) this.target;
                    // The update starts with the application context and only when the
                    // oci_update_db preference (default true) is on and no update is already
                    // running.
                    if (AppUtils.getBooleanPref(context, "oci_update_db", true) && !OfflineDbManager.updateRunning) {
                        DatabaseRegistry.startUpdate(context.getApplicationContext(), true);
                    }
                } else {
                    MainActivity mainActivity = (MainActivity) this.target;
                    // The dialog is offered only when oci_update_db is on, the network is
                    // available and oci_full_update_db_request is set.
                    if (AppUtils.getBooleanPref(mainActivity, "oci_update_db", true) && CisUtils.isNetworkAvailable(mainActivity, false)
                            && AppUtils.getBooleanPref(mainActivity, "oci_full_update_db_request", false)) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mainActivity);
                        // Stored size in bytes; e.g. 5,000,000 bytes gives 5,000,000 / 1,048,576 =
                        // 4 by integer division, plus 1 = 5.
                        long sizeBytes = PreferencesProvider.getPreferences(mainActivity).getLong("oci_full_update_db_size", 0L);
                        // size in megabytes, 40 when unknown
                        long sizeMb = sizeBytes == 0L ? 40L : sizeBytes / 1048576L + 1L;
                        dialogBuilder.setTitle(R.string.oci_db_updating);
                        dialogBuilder.setMessage(mainActivity.getString(R.string.oci_full_update_request, String.valueOf(sizeMb)));
                        dialogBuilder.setPositiveButton(android.R.string.yes, new DialogClickListener(mainActivity, 1));
                        dialogBuilder.setNegativeButton(R.string.later, new DialogClickListener(mainActivity, 0));
                        dialogBuilder.setOnDismissListener(new DialogActionListener(3, mainActivity));
                        dialogBuilder.show();
                        // ActionRunnable mode 23 runs through the root view's message queue 500 ms
                        // after the dialog is shown.
                        mainActivity.binding.root.postDelayed(new ActionRunnable(23, mainActivity), 500L);
                    }
                }
                return;
            }
        }
    }

    @Override
    public final void onPreExecute() {
        switch (this.mode) {
            case 0: {
                WSCaptchaActivity captchaActivity = (WSCaptchaActivity) this.target;
                // Disabled until onPostExecute, which re-enables both in mode 0 on every outcome.
                captchaActivity.sendCaptchaButton.setEnabled(false);
                captchaActivity.captchaInput.setEnabled(false);
                return;
            }
            default:
                super.onPreExecute();
                return;
        }
    }
}
