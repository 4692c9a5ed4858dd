package app.cis.description;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import app.runtime.BaseActivity;

import ru.lanlaren.acontactnext.cis.CISMainActivity;
import ru.lanlaren.acontactnext.mnp.MNPMainActivity;
import ru.lanlaren.whosenumber.R;

import toast.ToastUtils;

/** Save TextView content into clipboard on long click*/
public final class LongClickCopier implements View.OnLongClickListener {

	/**
	 * 0 casts the activity to CISMainActivity and any other value to MNPMainActivity; a mismatched
	 * activity throws ClassCastException.
	 */
	public final int kind;
	public final BaseActivity activity;

	public LongClickCopier(BaseActivity a, int index) {
		kind = index;
		activity = a;
	}

	@Override
	public boolean onLongClick(View v) {
		switch(kind) {
		case 0:
			CISMainActivity instance = (CISMainActivity) activity;
			ClipboardManager clipboard = (ClipboardManager)
					instance.getSystemService(Context.CLIPBOARD_SERVICE);
			// Uses the older android.text.ClipboardManager, which stores plain text only.
			clipboard.setText(instance.resultText.getText());
			// The toast shows the result title and the confirmation separated by a blank line.
			String textLong = instance.getResources().getString(R.string.result_title)
					+ "\n\n" + instance.getResources().getString(R.string.copy_to_clipboard_done);
			ToastUtils.makeText(Toast.LENGTH_LONG, instance.getApplicationContext(), textLong).show();
			// Returning true consumes the long click, so no further handling follows.
			return true;
		default:
			MNPMainActivity instance1 = (MNPMainActivity) activity;
			ClipboardManager clipboard1 = (ClipboardManager)
					instance1.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard1.setText(instance1.resultView.getText());
			String textLong1 = instance1.getResources().getString(R.string.result_title)
					+ "\n\n" + instance1.getResources().getString(R.string.copy_to_clipboard_done);
			ToastUtils.makeText(Toast.LENGTH_LONG, instance1.getApplicationContext(), textLong1).show();
			return true;
		}
	}
}
