// Stand-in for Tencent GDT ads' AbstractBannerADListener (SDK not served here): the banner's load callbacks.
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {
    public abstract void onNoAD(int errorCode);

    public abstract void onADReceiv();
}
