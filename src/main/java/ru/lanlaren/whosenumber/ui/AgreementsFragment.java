/*
 * Fragment for the agreements screen. onCreateView inflates the layout, looks up its four required
 * views by hand, throws if any is missing, and fills the texts from HTML string resources.
 * onViewCreated then uses the binding built there to attach AgreementsAcceptListener to the accept
 * button, and onDestroyView drops the binding.
 */
package ru.lanlaren.whosenumber.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.permissions.AgreementsAcceptListener;

import androidx.fragment.app.Fragment;

import databinding.FragmentAgreementsBinding;

import databinding.ViewFinder;

import ru.lanlaren.whosenumber.R;

public class AgreementsFragment extends Fragment {
	// This property is only valid between onCreateView() and onDestroyView().
	public FragmentAgreementsBinding binding;

	/**
	 * Relies on binding having been set by onCreateView(), which runs before this.
	 */
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		((Button) binding.acceptButton).setOnClickListener(new AgreementsAcceptListener(this));
	}

	/**
	 * Each lookup first stores its ID in missingId, so when a lookup returns null the exception
	 * names that exact view. For example, if the accept button is found but the click text is not,
	 * missingId holds tv_accept_agreements_click when the throw is reached.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_agreements, container, false);
		int missingId = R.id.button_accept_and_continue;
		Button acceptButton = (Button) ViewFinder.findChildViewById(view, R.id.button_accept_and_continue);
		if (acceptButton != null) {
			missingId = R.id.tv_accept_agreements_click;
			TextView clickTextView = (TextView) ViewFinder.findChildViewById(view, R.id.tv_accept_agreements_click);
			if (clickTextView != null) {
				missingId = R.id.tv_accept_agreements_text;
				TextView textView = (TextView) ViewFinder.findChildViewById(view, R.id.tv_accept_agreements_text);
				if (textView != null) {
					missingId = R.id.tv_thank_you_for_installing;
					TextView thankYouForInstalling = (TextView) ViewFinder.findChildViewById(view, R.id.tv_thank_you_for_installing);
					if (thankYouForInstalling != null) {
						binding = new FragmentAgreementsBinding((LinearLayout) view, acceptButton, clickTextView,
								textView, thankYouForInstalling);

						// The thank-you string is a format resource whose argument is the app
						// name. LinkMovementMethod is set on the click text so the links in its
						// HTML respond to taps.
						thankYouForInstalling.setText(getResources().getString(R.string.thank_you_for_installing,
								getString(R.string.app_name)));
						((TextView) binding.textView).setText(Html.fromHtml(getString(R.string.accept_agreements_text)));
						((TextView) binding.clickTextView).setText(Html.fromHtml(getString(R.string.accept_agreements_click)));
						((TextView) binding.clickTextView).setMovementMethod(LinkMovementMethod.getInstance());

						// root view of the binding
						return (LinearLayout) binding.root;
					}
				}
			}
		}
		// Reached only when a lookup returned null; missingId still holds the ID of that view.
		String resourceName = view.getResources().getResourceName(missingId);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}

	// This will remove the reference to the binding of this fragment.
	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		binding = null;
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
	}
}
