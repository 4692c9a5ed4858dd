/*
 * Answers any broadcast it receives by starting OCIUpdateService with action check_and_update and
 * is_automatic set to true, so the service handles it as an automatic run.
 */
package ru.lanlaren.offlinecallerid.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OCIAlarmReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent update = new Intent(context, OCIUpdateService.class);

		update.setAction("check_and_update");

		update.putExtra("is_automatic", true);

		context.startService(update);
	}
}
