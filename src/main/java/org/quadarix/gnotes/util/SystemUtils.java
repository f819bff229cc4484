/*
 * Static helpers for platform version checks, package and device information, locale tests, bar
 * and window sizes, and app metadata. The string caches keep only non-empty results, so an empty
 * or failed lookup is retried on the next call. The screen-size flag is kept after its first
 * computation.
 */
package org.quadarix.gnotes.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import java.util.Locale;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;

public class SystemUtils {

    public static boolean isLollipopOrLater() {
        try {
            // An exception while reading the SDK level is treated as pre-Lollipop.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        } catch (Exception e) {
            return false;
        }
    }

    public static int getDatabaseVersion(SQLiteOpenHelper dbHelper) {
        // Opening the readable database may first create or upgrade it through the helper's
        // callbacks.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int schemaVersion = db.getVersion();
        return schemaVersion;
    }

    /**
     * Before Lollipop bars have no elevation, so a shadow view stands in for it.
     */
    public static boolean isActionBarShadowNeeded() {
        return !isLollipopOrLater();
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    private static boolean isPackageInstalled(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        // A package counts as installed only if it has a launch intent, so an installed package
        // with no launcher entry reports false.
        Intent i = pm.getLaunchIntentForPackage(pkg);
        return i != null;
    }

    public static boolean isTickTickInstalled(Context context) {
        // True when either of two package names is installed.
        return isPackageInstalled(context, "com.ticktick.task") || isPackageInstalled(context, "cn.ticktick.task");
    }

    /**
     * Produces "android, <model>, <version code>, <android id>", with an empty version part when
     * the code can't be read.
     */
    public static String getDeviceInfo(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String version = TextUtils.isEmpty(getVersionCode(context)) ? ""
                : getVersionCode(context);
        StringBuffer sb = new StringBuffer();
        sb.append("android").append(", ");
        sb.append(android.os.Build.MODEL).append(", ");
        sb.append(version).append(", ");
        sb.append(androidId);
        return sb.toString();
    }

    private static final String TAG = SystemUtils.class.getSimpleName();
    private static String versionCodeCache;

    /**
     * Returns the version code as text. On failure it logs and returns whatever is cached, which
     * is null until a read succeeds.
     */
    public static String getVersionCode(Context context) {
        if (TextUtils.isEmpty(versionCodeCache)) {
            try {
                int versionCode = context
                        .getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionCode;
                versionCodeCache = versionCode + "";
            } catch (Exception e) {
                AppLog.error(TAG, e.getMessage(), e);
            }
        }

        return versionCodeCache;
    }

    private static String versionNameCache;

    public static String getVersionName(Context context) {
        if (TextUtils.isEmpty(versionNameCache)) {
            try {
                String versionName = context
                        .getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName;
                // Appending "" turns a null versionName into the text "null", which then counts as
                // non-empty and is cached.
                versionNameCache = versionName + "";

            } catch (Exception e) {
                AppLog.error(TAG, e.getMessage(), e);
            }
        }
        return versionNameCache;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static boolean isExternalStorageAvailable() {
        // True when media is mounted, or when the primary external storage is built in rather than
        // removable, whatever its state.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable();
    }

    /**
     * True only for non-empty addresses ending in one of three fixed domains.
     */
    public static boolean isNetEaseEmail(String email) {
        return !TextUtils.isEmpty(email) &&
                (email.endsWith("@163.com") ||
                        email.endsWith("@126.com") ||
                        email.endsWith("@yeah.net"));
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Compares display names, both rendered in the default locale's language, so only a default
     * locale whose display name equals the China locale's passes.
     */
    public static boolean isChineseLocale() {
        Locale locale = Locale.getDefault();
        if (locale != null && TextUtils.equals(locale.getDisplayName(), Locale.CHINA.getDisplayName())) {
            return true;
        }
        return false;
    }

    /**
     * Get status bar height
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        // getIdentifier returns 0 when the platform has no such dimension, and the height then
        // stays 0.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * Get action bar height
     */
    public static int getActionBarHeight(Context context) {
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});
        int actionBarHeight = (int) styledAttributes.getDimension(0, 0);
        // The styled attributes must be recycled after reading; a theme without the attribute
        // gives 0.
        styledAttributes.recycle();

        return actionBarHeight;
    }

    /**
     * Set status bar color for api21 devices
     */
    @TargetApi(21)
    public static void setStatusBarColor(Window window, int colorId) {
        // Below API 21 this does nothing. The translucent flag is cleared and the bar-background
        // flag set because the status bar color only takes effect with both. colorId is passed as
        // the color value itself.
        if (isLollipopOrLater()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colorId);
        }
    }

    /**
     * Send pause command
     */
    public static void stopMusicPlayback(Activity activity) {
        // Asks a music player to pause through a broadcast command intent; any send failure is
        // only logged.
        try {
            Intent intent = new Intent("com.android.music.musicservicecommand");
            intent.putExtra("command", "pause");
            activity.sendBroadcast(intent);
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage(), e);
        }
    }

    public static String getSupportEmail(Context context) {
        String supportEmail = "support+gnotes-0.1.0@mailbox.example";
        try {
            // Fills the VERSIONCODE placeholder of the support address resource. Any exception,
            // including one from a null version code, keeps the built-in fallback.
            supportEmail = context.getString(R.string.support_email).replace(
                    "VERSIONCODE", SystemUtils.getVersionCode(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return supportEmail;
    }

    public static boolean isSimplifiedChinese() {
        GNotesApplication applicationContext = GNotesApplication.getInstance();
        Configuration config = applicationContext.getResources()
                .getConfiguration();
        // Matches the exact text "zh_CN", so zh_TW, plain zh and any locale carrying a script tag
        // return false.
        return "zh_CN".equals(config.locale.toString());
    }

    /**
     * Returns the resources' configured locale, falling back to the JVM default when the
     * configuration is null or reading it throws.
     */
    public static Locale getCurrentLocale() {
        try {
            GNotesApplication applicationContext = GNotesApplication.getInstance();
            Configuration config = applicationContext.getResources().getConfiguration();

            if (config != null) {
                return config.locale;
            }
        } catch (Exception ignored) {

        }

        return Locale.getDefault();
    }

    private static String channelCache = null;

    /**
     * Reads the channel from the application's meta-data once and caches it. Returns "UNKNOWN"
     * when the entry is missing or can't be read.
     */
    public static String getChannel(Context context) {
        if (!TextUtils.isEmpty(channelCache)) {
            return channelCache;
        }

        try {
            ApplicationInfo applicationInfo = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (applicationInfo != null && applicationInfo.metaData != null) {
                channelCache = applicationInfo.metaData.getString("UMENG_CHANNEL");
            }
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage(), e);
        }

        return TextUtils.isEmpty(channelCache) ? "UNKNOWN" : channelCache;
    }

    private static Boolean largeScreenCache = null;

    public static boolean isLargeScreen(Context context) {
        if (largeScreenCache == null) {
            // Masks out the size bits of screenLayout, so large and extra-large both count. The
            // answer is computed once, and later calls ignore their context.
            largeScreenCache = (context.getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }

        return largeScreenCache;
    }

    public static boolean isGooglePlayChannel(Context context) {
        return TextUtils.equals(getChannel(context), "google_play");
    }

    /**
     * Built from the current account's domain on every call.
     */
    public static String getPaymentUrl() {
        return "https://" + GNotesApplication.getInstance().getAccount().getDomain() + "/announce/payment";
    }

    /**
     * Uses the JVM default locale, not the configuration locale read by getCurrentLocale.
     */
    public static boolean isRtlLocale() {
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }
}
