/*
 * Static map from ad tag to one ad instance per slot. The three ads are added on the first getAd
 * call.
 */
package org.quadarix.gnotes.ads;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class AdsRegistry {
    private static Map<String, AdsBase> adsByKey = new HashMap<String, AdsBase>();

    public static AdsBase getAd(String key) {
        if (adsByKey.isEmpty()) {
            adsByKey.put("NoteListAds", new NoteListAdController());
            adsByKey.put("NoteDetailAds", new NativeAds());
            adsByKey.put("NoteDetailBannerAds", new BannerAds());
        }

        return adsByKey.get(key);
    }

    /**
     * This stays empty until getAd has been called at least once.
     */
    public static Collection<AdsBase> getAllAds() {
        return adsByKey.values();
    }
}
