package ru.lanlaren.whosenumber.ui;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.permissions.AgreementsAcceptListener;

import databinding.FragmentAgreementsBinding;

import h2.f_2;

import ru.lanlaren.whosenumber.R;

import z0.y_2;

public class AgreementsFragment extends y_2 {
	// This property is only valid between w() and x().
	public FragmentAgreementsBinding binding;

	/**
	 * Relies on binding having been set by w(), which runs before this.
	 */
	@Override
	public final void H(View view) {
		((Button) binding.acceptButton).setOnClickListener(new AgreementsAcceptListener(this));
	}

	@Override
	public final View w(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_agreements, container, false);
		int missingId = R.id.button_accept_and_continue;
		Button acceptButton = (Button) f_2.t(view, R.id.button_accept_and_continue);
		if (acceptButton != null) {
			missingId = R.id.tv_accept_agreements_click;
			TextView clickTextView = (TextView) f_2.t(view, R.id.tv_accept_agreements_click);
			if (clickTextView != null) {
				missingId = R.id.tv_accept_agreements_text;
				TextView textView = (TextView) f_2.t(view, R.id.tv_accept_agreements_text);
				if (textView != null) {
					missingId = R.id.tv_thank_you_for_installing;
					TextView thankYouForInstalling = (TextView) f_2.t(view, R.id.tv_thank_you_for_installing);
					if (thankYouForInstalling != null) {
						binding = new FragmentAgreementsBinding((LinearLayout) view, acceptButton, clickTextView,
								textView, thankYouForInstalling, 1);

						// The app name is formatted into the thank-you text.
						thankYouForInstalling.setText(l().getString(R.string.thank_you_for_installing,
								m(R.string.app_name)));
						((TextView) binding.textView).setText(Html.fromHtml(m(R.string.accept_agreements_text)));
						((TextView) binding.clickTextView).setText(Html.fromHtml(m(R.string.accept_agreements_click)));
						((TextView) binding.clickTextView).setMovementMethod(LinkMovementMethod.getInstance());

						// root view of the binding
						LinearLayout root;
						switch (binding.type) {
							case 1:
								root = (LinearLayout) binding.root;
								break;
							default:
								root = (LinearLayout) binding.root;
								break;
						}
						return root;
					}
				}
			}
		}
		String resourceName = view.getResources().getResourceName(missingId);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}

	// This will remove the reference to the binding of this fragment.
	@Override
	public final void x() {
		D = true;
		// Clearing the binding drops the view references once the view is destroyed.
		binding = null;
	}

	@Override
	public final void B() {
		D = true;
	}

	@Override
	public final void D() {
		D = true;
	}
}
