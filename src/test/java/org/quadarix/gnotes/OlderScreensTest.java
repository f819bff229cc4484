/*
 * Robolectric tests that start four screens directly with explicit intents and check what each
 * does. They cover the calendar picker's month change, repeat choice and returned date, and a
 * cleared date that must survive a recreate. They also cover the theme picker's plugin list and
 * its fallback, the splash screen's handling of Back and its store offer, and the web splash
 * loading a cached page. Each test starts its activity through start or a controller, then drains
 * the main looper before it asserts anything.
 */
package org.quadarix.gnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quadarix.gnotes.prefs.AppPreferences;
import org.quadarix.gnotes.promotion.PromotionWebCache;
import org.quadarix.widget.CalendarMonthView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The older screens nothing in the app starts: calendar, theme plugins, splash, web splash. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    /**
     * setup runs create, start and resume. Draining the main looper afterwards runs work posted
     * during those steps, so views and dialogs made then exist before the test reads them.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent intent(Class<?> type) {
        // Explicit intent from the application context to the given class; callers chain extras
        // onto it before starting.
        return new Intent(GNotesApplication.getInstance(), type);
    }

    @Test
    public void calendarTapOnNextMonthsDayShowsThatMonthAndDoneReturnsItAtTheReminderTime() {
        Calendar start = Calendar.getInstance();
        // Calendar.set leaves milliseconds at the current value, but the test only checks month,
        // day, hour and minute. Marking the date as a reminder is what the final hour and minute
        // checks rely on.
        start.set(2024, Calendar.MARCH, 10, 9, 30, 0);
        CalendarActivity calendar = start(CalendarActivity.class, intent(CalendarActivity.class)
                .putExtra("task_date", start.getTimeInMillis()).putExtra("task_is_reminder", true));

        // Weeks start on Sunday: the last row of March 2024 ends with April 1 to 6.
        CalendarMonthView page = (CalendarMonthView)
                ((ViewSwitcher) calendar.findViewById(R.id.switcher)).getCurrentView();
        // The month view's private cell size and left border are read by reflection, because the
        // tap needs pixel coordinates of one cell.
        int cellWidth = ReflectionHelpers.getField(page, "mCellWidth");
        int cellHeight = ReflectionHelpers.getField(page, "mCellHeight");
        int border = ReflectionHelpers.getField(page, "mBorder");
        // Taps the centre of column index 2 and row index 5. x is border + 2.5 cell widths and y
        // is 5.5 cell heights; the border offsets only the horizontal coordinate.
        tap(page, border + 2 * cellWidth + cellWidth / 2, 5 * cellHeight + cellHeight / 2);

        // A tap on a day of the next month flips the header to that month.
        assertEquals("April 2024", ((TextView) calendar.findViewById(R.id.duedate_tv)).getText().toString());
        calendar.findViewById(R.id.repeat_text).performClick();
        // Opens the repeat dialog and picks position 2, which the result must echo in its position
        // extra.
        ListView repeats = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(repeats).performItemClick(2);
        // Done lives in the action bar's custom view, not in the options menu.
        calendar.getSupportActionBar().getCustomView().findViewById(R.id.action_done).performClick();
        Calendar picked = Calendar.getInstance();
        // A missing extra reads as 0, the epoch, so it would fail the month check below.
        picked.setTimeInMillis(shadowOf(calendar).getResultIntent().getLongExtra("task_date", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(calendar).getResultCode());
        assertEquals(Calendar.APRIL, picked.get(Calendar.MONTH));
        assertEquals(2, picked.get(Calendar.DAY_OF_MONTH));
        // 9:30 is the start time's hour and minute, kept because the date is a reminder.
        assertEquals(9, picked.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, picked.get(Calendar.MINUTE));
        assertEquals(2, shadowOf(calendar).getResultIntent().getIntExtra("position", 0));
    }

    @Test
    public void calendarDateClearedBeforeARotationStaysClearedWhenDoneIsTapped() {
        Calendar start = Calendar.getInstance();
        start.set(2024, Calendar.MARCH, 10, 9, 30, 0);
        // Uses a controller instead of start so the same activity can be recreated, as on a
        // rotation.
        ActivityController<CalendarActivity> controller = Robolectric.buildActivity(CalendarActivity.class,
                intent(CalendarActivity.class)
                        .putExtra("task_date", start.getTimeInMillis()).putExtra("task_is_reminder", true))
                .setup();
        controller.get().findViewById(R.id.date_clear).performClick();

        // recreate saves instance state and rebuilds the activity from the same intent, which
        // still carries the original task_date. Seeing no date afterwards shows the cleared state
        // came back from the saved state.
        CalendarActivity calendar = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(calendar.getString(R.string.calendar_no_date),
                ((TextView) calendar.findViewById(R.id.date_text)).getText().toString());
        calendar.getSupportActionBar().getCustomView().findViewById(R.id.action_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(calendar).getResultCode());
        // A cleared date comes back as 0; the -1 default tells it apart from a missing extra.
        assertEquals(0, shadowOf(calendar).getResultIntent().getLongExtra("task_date", -1));
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at one point 50 ms apart form a single tap. Times are uptime millis, as
        // MotionEvent expects.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Drains the looper so work the tap posted, such as a page change, has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void themeSelectListsPluginsAndFallsBackToTheBuiltInThemeWhenThePickedOneLacksItsArt() {
        PackageInfo plugin = new PackageInfo();
        // A fake installed package with this shared user id and a label. The picker is expected to
        // list it next to the built-in theme.
        plugin.packageName = "com.test.sharedemo.plug.blue";
        plugin.sharedUserId = "com.test.shareid.demo";
        plugin.applicationInfo = new ApplicationInfo();
        plugin.applicationInfo.packageName = plugin.packageName;
        plugin.applicationInfo.nonLocalizedLabel = "Blue";
        shadowOf(GNotesApplication.getInstance().getPackageManager()).installPackage(plugin);

        GNotesThemeSelectActivity themes = start(GNotesThemeSelectActivity.class,
                intent(GNotesThemeSelectActivity.class));
        ListView list = (ListView) themes.findViewById(android.R.id.list);
        // Two rows, and row 1 is the plugin that the next click picks.
        assertEquals(2, list.getAdapter().getCount());
        // The plugin installed here holds no resources, so its title bar art is missing.
        list.performItemClick(null, 1, 1);

        // The broken-theme toast is shown, and CurrentContext holds the app's own package name
        // rather than the plugin's.
        assertEquals(themes.getString(R.string.theme_broken), ShadowToast.getTextOfLatestToast());
        assertEquals(themes.getPackageName(), PreferenceManager.getDefaultSharedPreferences(themes)
                .getString("CurrentContext", null));
    }

    @Test
    public void splashIgnoresBackAndItsOfferOpensTheStorePageAndCloses() {
        SplashyActivity splash = start(SplashyActivity.class, intent(SplashyActivity.class));
        // Back is sent straight to onKeyDown, and the splash must not start finishing.
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(splash.isFinishing());

        // The offer starts a VIEW intent with a market: URI and then finishes the splash.
        splash.findViewById(R.id.promotion_ticktick).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void webSplashShowsTheKeptPromotionPage() throws Exception {
        GNotesApplication app = GNotesApplication.getInstance();
        File page = PromotionWebCache.getCacheFile(app);
        // Writes a page into the promotion cache file, then sets the flag saying a page is cached;
        // both are needed for the web splash to load it.
        Files.write(page.toPath(), "<html>offer</html>".getBytes(StandardCharsets.UTF_8));
        AppPreferences.getInstance().setHasCachedSplashy(true);
        try {
            SplashyActivity2 splash = start(SplashyActivity2.class, intent(SplashyActivity2.class));
            // The WebView is expected as the first child of the content root, loaded by a file URL
            // of the cache file.
            WebView web = (WebView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("file://" + page.getAbsolutePath(), shadowOf(web).getLastLoadedUrl());
        } finally {
            // The flag is cleared in finally so later tests start without a cached page, even when
            // an assertion fails.
            AppPreferences.getInstance().setHasCachedSplashy(false);
        }
    }
}
