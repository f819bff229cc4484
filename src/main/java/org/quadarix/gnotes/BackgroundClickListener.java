/*
 * Click handler holding the splash activity and passing each tap on to a new
 * SplashyPromotionClickListener.
 */
package org.quadarix.gnotes;

import android.view.View;

/**
 * A tap on the splash's artwork takes the offer, like its button.
 */
final class BackgroundClickListener implements View.OnClickListener {

    final SplashyActivity activity;

    BackgroundClickListener(SplashyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A new listener is made per tap; nothing is kept between taps.
        new SplashyPromotionClickListener(activity).onClick(v);
    }
}
