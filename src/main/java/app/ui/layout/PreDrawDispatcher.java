/*
 * Pre-draw hook that, for kind 0, tells a CoordinatorLayout to recheck its children. For any other
 * kind it calls a FabImpl's onRotationChanged only when the view's rotation differs from the
 * cached value.
 */
package app.ui.layout;

import android.view.ViewTreeObserver;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import fab.FabImpl;

public final class PreDrawDispatcher implements ViewTreeObserver.OnPreDrawListener {
	public final int kind;
	public final Object target;

	public PreDrawDispatcher(final int kind, final Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final boolean onPreDraw() {
		final int kind = this.kind;
		final Object target = this.target;
		switch (kind) {
			case 0: {
				((CoordinatorLayout) target).onChildViewsChanged(0);
				return true;
			}
			default: {
				final FabImpl impl = (FabImpl) target;
				final float rotation = impl.view.getRotation();
				if (impl.rotation != rotation) {
					impl.rotation = rotation;
					impl.onRotationChanged();
				}
				// Both branches return true, so the draw is never cancelled.
				return true;
			}
		}
	}
}
