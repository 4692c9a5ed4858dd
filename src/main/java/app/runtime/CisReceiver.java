/*
 * Delivers a lookup answer broadcast to the screen object this receiver was built for. The kind
 * decides how target is cast and what gets updated. Kinds 2 and 3 turn the intent extras into a
 * description object and show its text. Kind 4 ignores the intent and refreshes a list. A target
 * of the wrong class throws ClassCastException on the first broadcast.
 */
package app.runtime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.cis.description.CisDescription;
import mnp.MNPDescription;
import ru.lanlaren.acontactnext.cis.CISMainActivity;
import ru.lanlaren.acontactnext.mnp.MNPMainActivity;
import ru.lanlaren.whosenumber.ui.SettingsFragment;

/**
 * Answers of the lookup services for the screens that asked. Kind 2 shows a ru.lanlaren.cisservice
 * answer on the CIS screen, kind 3 a ru.lanlaren.mnpservice answer on the MNP screen, kind 4
 * refreshes the settings list on ru.lanlaren.ocireset.
 */
public final class CisReceiver extends BroadcastReceiver {

    /**
     * Fixed at construction; any value other than 2, 3 or 4 makes onReceive do nothing.
     */
    public final int kind;
    public final Object target;

    public CisReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 2:
                // A broadcast without extras leaves the screen unchanged.
                if (intent.getExtras() != null)
                    ((CISMainActivity) target).resultText.setText(new CisDescription(intent.getExtras()).toString());
                break;
            case 3:
                if (intent.getExtras() != null) {
                    MNPMainActivity activity = (MNPMainActivity) target;
                    activity.responseReceived = true;
                    activity.resultView.setText(new MNPDescription(intent.getExtras()).toString());
                }
                break;
            case 4:
                ((SettingsFragment) target).refreshItems(-1);
                break;
        }
    }
}
