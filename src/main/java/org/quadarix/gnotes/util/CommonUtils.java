/*
 * Static helpers used across the app: timestamped media file names, small JSON wrappers, audio
 * length, regex checks, display and network queries, bitmap creation with one retry, and
 * accessibility announcements. Many methods catch their own failures, log them through AppLog and
 * return a neutral value such as false, an empty string, zero or null, so callers check results
 * instead of catching exceptions. Several queries read from the GNotesApplication singleton
 * instead of a passed context.
 */
package org.quadarix.gnotes.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.constants.Constants;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public final class CommonUtils {

    /**
     * Reads the application's resource display metrics, so no context is needed;
     * getDisplayMetrics2 asks the window manager's default display instead.
     */
    public static int getScreenWidth() {
        return GNotesApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

	/**
	 * The name is a one-letter type prefix, a local timestamp to the second and the extension
	 * appended as given, e.g. PHOTO with ".jpg" gives "I" + yyyyMMdd_HHmmss + ".jpg". VOICE and
	 * VIDEO share "V", a type with no case keeps "M", and a null type throws NullPointerException
	 * at the switch. Two calls in the same second with the same type and extension give the same
	 * name.
	 */
	public static String buildFileName(Constants.FileType type,
                                       String extension) {
		String typeText = "M";
		switch (type) {
		case PHOTO:
			typeText = "I";
			break;
		case HAND_WRITE:
			typeText = "H";
			break;
		case PAINT:
			typeText = "P";
			break;
		case VOICE:
		case VIDEO:
			typeText = "V";
			break;
		}

		long onTime = System.currentTimeMillis();
		Date date = new Date(onTime);
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
		StringBuilder sb = new StringBuilder();
		sb.append(typeText).append(dateFormatter.format(date));
		sb.append(extension);
		return sb.toString();
	}

	/**
	 * Reports whether the package "org.quadarix.gnotes" is installed on external storage. A missing
	 * package gives false.
	 */
	public static boolean isMovedToSdCard(Context context) {
        PackageManager packageManager = context.getPackageManager();
        boolean isSDCard = false;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    "org.quadarix.gnotes", 0);
            if ((packageInfo.applicationInfo.flags 
                    & ApplicationInfo.FLAG_EXTERNAL_STORAGE) 
                    == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
                isSDCard = true;
            } 
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.error("Utils,check move to sd", e.getMessage(), e);
        }
        return isSDCard;
    }
	
	/**
	 * Sleeps 6 ms, since 100 / 16 is integer division; an interrupt ends the sleep early and is
	 * only logged.
	 */
	public static void sleepBriefly() {
		try {
			Thread.sleep(100 / 16);
		} catch (InterruptedException e) {
			AppLog.error("Utils", e.getMessage(), e);
		}
	}
	
	// Falls back to the plain value when the JSON cannot be built.
	public static String toJsonString(String key, String value) {
        try {
            JSONObject json = new JSONObject();
            json.put(key, value);
            return json.toString();
        } catch (JSONException e) {
            AppLog.error("Utils", e.getMessage(), e);
        }

        return value;
    }
	
	/**
	 * Null or empty input, a missing key and malformed JSON all give an empty string, so a stored
	 * empty value looks the same as an absent one.
	 */
	public static String getJsonValue(String json, String key) {
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        
        try {
            JSONObject jobj = new JSONObject(json);
            if (jobj.has(key)) {
                return jobj.getString(key);
            }
        } catch (JSONException e) {
            AppLog.error("Utils", e.getMessage(), e);
        }

        return "";
    }
	
	/**
	 * Produces {"location":{"lat":..,"lng":..},"formatted_address":..}; a NaN or infinite
	 * coordinate makes put throw JSONException, which is logged and gives an empty string.
	 */
	public static String buildLocationJson(double lat, double longitude, String address) {
        try {
            JSONObject json = new JSONObject();
            JSONObject location = new JSONObject();

            location.put("lat", lat);
            location.put("lng", longitude);

            json.put("location", location);
            json.put("formatted_address", address);
            return json.toString();
        } catch (JSONException e) {
            AppLog.error("Utils", e.getMessage(), e);
        }

        return "";
    }
	
	/**
	 * prepare() runs synchronously on the calling thread; setup failures are logged, not thrown,
	 * and the finally block then reads the duration in milliseconds and releases the player.
	 */
	public static long getAudioDuration(String filepath)
    {
        
        long duration = 0;

        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(filepath);
            mp.prepare();
        } catch (IllegalArgumentException e) {
            AppLog.error("Utils", e.toString(), e);
        } catch (IllegalStateException e) {
            AppLog.error("Utils", e.toString(), e);
        } catch (IOException e) {
            AppLog.error("Utils", e.toString(), e);
        } finally {
            duration = mp.getDuration();
            mp.release();
        }

        return duration;
    }

	/**
	 * 检查字符串是否匹配正则表达式
	 * 
	 * @param input
	 *            字符串
	 * @param patternSpec
	 *            正则表达式
	 * @return true：字符串与正则表达式匹配<br/>
	 *         false：字符串与正则表达式不匹配
	 */
	public static boolean matchesRegex(String input, String patternSpec) {
		// matches() needs the whole input to fit the pattern, not just a part; the pattern is
		// compiled on each call and a bad one throws PatternSyntaxException.
		return Pattern.compile(patternSpec).matcher(input).matches();
	}

	/**
	 * Maps 7 to 6 and 2 to 1; every other value, negatives included, gives 0.
	 */
	public static int mapMediaType(int buckType) {
		switch (buckType) {
		case 7:
			return 6;
		case 2:
			return 1;
		default:
			return 0;
		}
	}

	/**
	 * On OutOfMemoryError garbage is collected and the bitmap is tried once more. It returns null
	 * if no bitmap was made.
	 */
	public static Bitmap createBitmapSafely(int width, int height, Bitmap.Config config) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e1) {
            AppLog.log("Utils", "Out of Memory when creating bitmap");
            System.gc();
            
            try {
                bitmap = Bitmap.createBitmap(width, height, config);
            } catch (Throwable e2) {
                // Any Throwable on the retry is caught, but the log carries the first
                // OutOfMemoryError.
                AppLog.error("Utils", "Still can't create bitmap --- ", e1);
            }
        }
        
        return bitmap;
    }
	
	/**
	 * message is a string resource id shown as a short toast when no activity handles the intent;
	 * other exceptions from startActivity propagate.
	 */
	public static void startActivitySafely(Context context, Intent intent,
                                           int message) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
	
	public static int dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to nearest for non-negative results, e.g. 3 dp at
        // density 1.5 is 4.5 + 0.5 = 5 px.
        return (int) (dp * metrics.density + 0.5f);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();

            // True only with an active network whose isAvailable is true; isConnected is not
            // checked.
            return !(networkinfo == null || !networkinfo.isAvailable());
        }
    }

    public static DisplayMetrics getDisplayMetrics2(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        return metric;
    }
    
    public static int getScreenWidthDp(Activity activity) {
        WindowManager wm = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        // e.g. 1080 px at density 3.0 gives 360 dp; Math.round on the float quotient gives the
        // nearest int.
        return Math.round(metric.widthPixels / metric.density);
    }


    /**
     * Asks for the Wi-Fi network by type, so the result does not depend on which network is the
     * active one.
     */
    public static boolean isWifiConnected() {
        ConnectivityManager conn = (ConnectivityManager) GNotesApplication
                .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return wifi != null && wifi.isConnected();
    }

    /**
     * Same test as isNetworkAvailable, taken from the application instance instead of a passed
     * context.
     */
    public static boolean isActiveNetworkAvailable() {
        ConnectivityManager conn = (ConnectivityManager) GNotesApplication
                .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = conn.getActiveNetworkInfo();

        return active != null && active.isAvailable();
    }

    public static boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }

        String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

        return Pattern.compile(regex).matcher(email).matches();
    }

	@SuppressLint("NewApi")
	public static void announceAccessibility(View view, CharSequence text) {
		// Nothing is announced when SystemUtils.isJellyBeanOrLater() is false or when view or text
		// is null.
		if (SystemUtils.isJellyBeanOrLater()) {
			if (view != null && text != null) {
				view.announceForAccessibility(text);
			}
		}
	}
}
