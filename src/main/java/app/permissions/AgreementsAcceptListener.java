package app.permissions;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

import androidx.navigation.fragment.NavHostFragment;

import fragments.AppDialogFragment;
import fragments.AppFragment;
import navigation.NavigationController;
import ru.lanlaren.whosenumber.R;
import ru.lanlaren.whosenumber.ui.AgreementsFragment;
import cis.services.CisUtils;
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
		AppFragment frag = fragment;
		// The flag is stored before the NavController search, so it stays set even when no
		// controller is found and the exception below is thrown.
		AppUtils.putBoolean(frag.getContext(), "accepted_agreements", true);

		// find the navigation controller through the fragment hierarchy
		AppFragment current = frag;
		NavigationController controller;
		// Walk up the parents and stop at the first NavHostFragment, either the fragment itself or
		// its manager's primary navigation fragment. Past the root, fall back to the fragment's
		// view, then to a dialog's decor view.
		while (true) {
			if (current == null) {
				View view = frag.view;
				if (view == null) {
					AppDialogFragment dialogFragment;
					if (frag instanceof AppDialogFragment) {
						dialogFragment = (AppDialogFragment) frag;
					} else {
						dialogFragment = null;
					}
					Dialog dialog;
					Window window;
					if (dialogFragment != null && (dialog = dialogFragment.dialog) != null && (window = dialog.getWindow()) != null) {
						view = window.getDecorView();
					} else {
						view = null;
					}
					if (view == null) {
						throw new IllegalStateException("Fragment " + frag + " does not have a NavController set");
					}
				}
				controller = CisUtils.findNavController(view);
				break;
			}
			if (current instanceof NavHostFragment) {
				controller = ((NavHostFragment) current).getNavController();
				break;
			}
			AppFragment primary = current.getParentFragmentManager().primaryNavigationFragment;
			if (primary instanceof NavHostFragment) {
				controller = ((NavHostFragment) primary).getNavController();
				break;
			}
			current = current.parentFragment;
		}

		// navigate to permissions screen
		controller.popBackStack();
		controller.navigate(R.id.navigation_permissions, null);
	}

}
