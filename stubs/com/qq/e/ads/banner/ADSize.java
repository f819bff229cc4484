// Stand-in for Tencent GDT ads' banner ADSize (SDK not served here).
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
