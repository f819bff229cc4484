/*
 * Acts on an animator's start callback only. It sets bottomLayout of the given ExpandImageActivity
 * to VISIBLE before the first frame, so the layout can slide in from a hidden state. Repeat, end
 * and cancel do nothing, so the layout stays visible even when the animation is cancelled.
 */
package org.quadarix.gnotes.imagebrowser;

import android.animation.Animator;
import android.view.View;

/**
 * Makes the address bar visible as it starts sliding in.
 */
final class ShowAnimatorListener implements Animator.AnimatorListener {
    final ExpandImageActivity activity;

    ShowAnimatorListener(ExpandImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        activity.bottomLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }
}
