/*
 * loadPromotionCache reads the page address from the config and starts a CacheTask. The task
 * downloads the page with HttpUtils.httpGet on a background thread and writes it as promotion.html
 * in the app's cache directory. onPostExecute then records the outcome in AppPreferences.
 * hasCachedPromotion needs both that flag and the file, so a failed fetch or a cleared cache reads
 * as not cached. Each load overwrites the previous file.
 */
package org.quadarix.gnotes.promotion;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.prefs.AppPreferences;
import org.quadarix.promo.ConfigSource;
import org.quadarix.promo.HttpUtils;

/**
 * Keeps the recommended-apps page on the device, so the promotion screen can show it at once. The
 * page's address comes from the remote config.
 */
public final class PromotionWebCache {

    private static final String TAG = PromotionWebCache.class.getSimpleName();

    /**
     * Used only as the Context that locates the cache directory.
     */
    private final Activity activity;

    public PromotionWebCache(Activity activity) {
        this.activity = activity;
    }

    public static boolean hasCachedPromotion() {
        return AppPreferences.getInstance().hasCachedSplashy()
                && getCacheFile(GNotesApplication.getInstance()).isFile();
    }

    public static File getCacheFile(Context context) {
        // Every load and reader uses this same fixed name, so readers always find the page written
        // last.
        return new File(context.getCacheDir(), "promotion.html");
    }

    /**
     * Fetches the page in the background; without an address in the config nothing is fetched.
     */
    public void loadPromotionCache() {
        ConfigSource config = GNotesApplication.getInstance().getConfigSource();
        // A missing config counts the same as a missing address.
        String url = config == null ? null : config.getPromotionUrl();
        if (!TextUtils.isEmpty(url)) {
            new CacheTask(url, getCacheFile(activity)).execute();
        }
    }

    /**
     * A static nested class, so the task holds only the url and the file and no reference to the
     * activity.
     */
    static final class CacheTask extends AsyncTask<Void, Void, Boolean> {
        private final String url;
        private final File file;

        CacheTask(String url, File file) {
            this.url = url;
            this.file = file;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String page = HttpUtils.httpGet(url);
            if (TextUtils.isEmpty(page)) {
                // An empty or null response is not written and leaves any earlier file in place,
                // but the flag is still set to false.
                return false;
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // FileOutputStream truncates the old file first; the page is stored as UTF-8
                // bytes.
                out.write(page.getBytes("UTF-8"));
                return true;
            } catch (IOException e) {
                AppLog.error(TAG, "Fail to keep the promotion page", e);
                return false;
            } finally {
                // Closed in finally, including after a write failure; a failure on close is
                // ignored and does not change the result.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean cached) {
            // Runs on the main thread. A false result makes hasCachedPromotion ignore whatever
            // file is left behind, including a partly written one.
            AppPreferences.getInstance().setHasCachedSplashy(cached);
        }
    }
}
