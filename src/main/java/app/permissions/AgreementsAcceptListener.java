/*
 * Stores acceptance of the agreements as a boolean preference, then finds a NavController and
 * replaces the current screen with the permissions screen. The lookup walks up from the fragment
 * through its parents. At each level it takes the controller from a NavHostFragment, or from the
 * parent manager's primary navigation fragment if that is one. When the parent chain ends, it
 * falls back to the fragment's view or, for a dialog fragment, its window's decor view.
 */
package app.permissions;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import ru.lanlaren.whosenumber.R;
import ru.lanlaren.whosenumber.ui.AgreementsFragment;
import app.util.AppUtils;

/**
 * Обработчик принятия соглашений
 */
public final class AgreementsAcceptListener implements View.OnClickListener {

	public final AgreementsFragment fragment;

	public AgreementsAcceptListener(AgreementsFragment frag) {
		fragment = frag;
	}

	@Override
	public void onClick(View v) {
		Fragment frag = fragment;
		// The flag is saved before the lookup, so it stays set even if no controller is found and
		// the lookup throws.
		AppUtils.setBooleanPref(frag.getContext(), "accepted_agreements", true);

		// find the navigation controller through the fragment hierarchy
		Fragment current = frag;
		NavController controller;
		while (true) {
			// A null current means the walk went past the topmost fragment without finding a
			// NavHostFragment.
			if (current == null) {
				View view = frag.getView();
				if (view == null) {
					DialogFragment dialogFragment;
					if (frag instanceof DialogFragment) {
						dialogFragment = (DialogFragment) frag;
					} else {
						dialogFragment = null;
					}
					Dialog dialog;
					Window window;
					if (dialogFragment != null && (dialog = dialogFragment.getDialog()) != null && (window = dialog.getWindow()) != null) {
						view = window.getDecorView();
					} else {
						view = null;
					}
					if (view == null) {
						throw new IllegalStateException("Fragment " + frag + " does not have a NavController set");
					}
				}
				controller = Navigation.findNavController(view);
				break;
			}
			if (current instanceof NavHostFragment) {
				controller = ((NavHostFragment) current).getNavController();
				break;
			}
			// This catches a fragment shown beside the NavHostFragment rather than inside it.
			Fragment primary = current.getParentFragmentManager().getPrimaryNavigationFragment();
			if (primary instanceof NavHostFragment) {
				controller = ((NavHostFragment) primary).getNavController();
				break;
			}
			current = current.getParentFragment();
		}

		// navigate to permissions screen
		controller.popBackStack();
		// The pop runs first, so Back from the permissions screen does not return to the
		// agreements screen.
		controller.navigate(R.id.navigation_permissions, null);
	}

}
