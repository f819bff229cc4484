/*
 * Hooks the toolbar's slide-in animation. At the start it shows the toolbar and sets the button
 * row to 100 pixels down, the animator's starting value. At the end it enables the paragraph
 * button only when the editor is not read-only.
 */
package org.quadarix.gnotes.helper;

import android.animation.Animator;
import android.view.View;

final class ToolbarAnimatorListener implements Animator.AnimatorListener {
	final ToolbarController toolbar;

	ToolbarAnimatorListener(ToolbarController bar) {
		toolbar = bar;
	}

	@Override
	public final void onAnimationCancel(Animator animator) {
	}

	@Override
	public final void onAnimationEnd(Animator animator) {
		toolbar.paragraphButton.setEnabled( !toolbar.listener.isReadOnly());
	}

	@Override
	public final void onAnimationRepeat(Animator animator) {
	}

	@Override
	public final void onAnimationStart(Animator animator) {
		toolbar.rootView.setVisibility(View.VISIBLE);
		toolbar.layout.setTranslationY(100);
	}
}
