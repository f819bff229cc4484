package org.quadarix.gnotes.promotion;

import android.content.Context;
import android.text.TextUtils;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.promo.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps a copy of the recommended-apps page in the cache folder, so the store screen opens at once
 * and offline.
 */
public final class PromotionWebCache {
    private final Context context;

    public PromotionWebCache(Context context) {
        this.context = context.getApplicationContext();
    }

    static File cacheFile(Context context) {
        return new File(context.getCacheDir(), "promotion.html");
    }

    public static boolean hasCachedPromotion() {
        return cacheFile(GNotesApplication.getInstance()).length() > 0;
    }

    /**
     * Fetches the page in the background; a failed fetch keeps the copy there is.
     */
    public void loadPromotionCache() {
        final String url = PromotionManager.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String html = HttpUtils.httpGet(url);
                if (TextUtils.isEmpty(html)) {
                    return;
                }
                File tmp = new File(context.getCacheDir(), "promotion.html.tmp");
                try (FileOutputStream out = new FileOutputStream(tmp)) {
                    out.write(html.getBytes("UTF-8"));
                } catch (IOException e) {
                    AppLog.error("PromotionWebCache", e.getMessage(), e);
                    return;
                }
                tmp.renameTo(cacheFile(context));
            }
        }).start();
    }
}
