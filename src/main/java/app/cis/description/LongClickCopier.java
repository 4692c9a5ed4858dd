/*
 * Copies the result text of the CIS or MNP activity to the clipboard when the view is
 * long-pressed. It then shows a long toast that joins the result title and a "copied" message with
 * a blank line. kind picks which activity the shared BaseActivity field is cast to.
 */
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
	 * 0 means activity is a CISMainActivity. Any other value means it must be an MNPMainActivity,
	 * or the cast throws ClassCastException.
	 */
	public final int kind;
	public final BaseActivity activity;

	public LongClickCopier(BaseActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		switch(kind) {
		case 0:
			CISMainActivity cisActivity = (CISMainActivity) activity;
			// This is the android.text ClipboardManager, whose setText stores the text directly.
			ClipboardManager clipboard = (ClipboardManager)
					cisActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(cisActivity.resultText.getText());
			String text = cisActivity.getResources().getString(R.string.result_title)
					+ "\n\n" + cisActivity.getResources().getString(R.string.copy_to_clipboard_done);
			ToastUtils.makeText(Toast.LENGTH_LONG, cisActivity.getApplicationContext(), text).show();
			// Returning true marks the long press as consumed, so the view does not also treat it
			// as a normal click.
			return true;
		default:
			// Same steps as the CIS branch, but the text comes from resultView.
			MNPMainActivity mnpActivity = (MNPMainActivity) activity;
			ClipboardManager mnpClipboard = (ClipboardManager)
					mnpActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			mnpClipboard.setText(mnpActivity.resultView.getText());
			String mnpText = mnpActivity.getResources().getString(R.string.result_title)
					+ "\n\n" + mnpActivity.getResources().getString(R.string.copy_to_clipboard_done);
			ToastUtils.makeText(Toast.LENGTH_LONG, mnpActivity.getApplicationContext(), mnpText).show();
			return true;
		}
	}
}
