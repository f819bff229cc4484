// Stand-in for Tencent GDT ads' SplashADListener (SDK not served here): the splash ad's callbacks.
package com.qq.e.ads.splash;

public interface SplashADListener {
    void onADPresent();

    void onADClicked();

    void onADDismissed();

    void onNoAD(int errorCode);

    void onADTick(long millisUntilFinished);
}
