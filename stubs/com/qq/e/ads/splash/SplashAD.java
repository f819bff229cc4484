// Stand-in for Tencent GDT ads' SplashAD (SDK not served here): fetches no ad and calls the listener's onNoAD on the
// main thread, so the splash screen moves on.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public final class SplashAD {
    /** The code onNoAD gets: no ad to show. */
    private static final int NO_AD = 501;

    public SplashAD(Activity activity, ViewGroup container, View skipView, String appId, String posId,
                    final SplashADListener listener, int fetchDelay) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(NO_AD);
            }
        });
    }
}
