/*
 * Static helpers that work Robolectric's paused main looper and the view tree for the list tests.
 * Every action that changes the screen ends with idle, so posted work and short delays run before
 * the next check. find walks the views depth-first in child order and returns the first shown
 * exact match. tap, longPress and drawer build on find. Activities opened with startNext keep
 * their controller in started, so finishTo can later run their remaining lifecycle; the two are
 * meant to be used as a pair.
 */
package org.quadarix.gnotes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.ActionMenuView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.quadarix.gnotes.lock.AppLock;
import org.quadarix.gnotes.password.ProState;
import org.quadarix.gnotes.prefs.AppPreferences;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Finding and tapping what the screens show, for the tests of the list's jobs. */
final class ListUi {

    /**
     * Weak keys let an activity that never goes through finishTo be collected without staying held
     * here.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> started = new WeakHashMap<>();

    /**
     * Singletons outlive the application of the test that made them (the sandbox is shared): make
     * the ones these jobs read again for this test's application, as its onCreate would.
     */
    static void freshSingletons() {
        // Once the instance fields are cleared, the next getInstance call builds fresh objects
        // against this test's application.
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(AppLock.class, "instance", null);
        ReflectionHelpers.setStaticField(ProState.class, "instance", null);
        AppLock.getInstance().resetLock();
        AppLock.getInstance().registerScreenOffReceiver();
    }

    static void idle() {
        // Advances the paused main looper's clock by one second and runs every task due in that
        // time, including short delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /** Idles until the condition holds (for work off the main thread), at most 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls at most 100 times: 100 ms of real sleep, then a looper idle. The final check tells
        // a late success from a timeout, and an exception thrown by the condition ends the wait.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
            idle();
        }
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }

    /** The notes of the account that are not deleted. */
    static int count() {
        Cursor c = GNotesApplication.getInstance().getDatabase().getReadableDatabase()
                .rawQuery("select count(*) from Note where _deleted = 0", null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    /** The first shown view under root with exactly this text, or null. */
    static View find(View root, String text) {
        // Only views currently shown, and only an exact match on the full text; a longer text
        // containing it does not count.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the clickable view (a row, a button) that holds this text. */
    static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("not shown: " + text);
        }
        // Climbs to the nearest clickable ancestor. If none is found, it stops at the topmost view
        // and clicks that.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** Long-presses the note of the main list with this title. */
    static void longPress(Activity list, String title) {
        View view = find(list.findViewById(R.id.collectionView), title);
        // Climbs from the title text to the row that takes long clicks, which starts selection
        // mode.
        while (!view.isLongClickable()) {
            view = (View) view.getParent();
        }
        view.performLongClick();
        idle();
    }

    /** Chooses an item of the selection mode's menu. */
    static void actionMenu(Activity list, int itemId) {
        menuView(list.getWindow().getDecorView()).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private static ActionMenuView menuView(View root) {
        // The delete item marks the selection-mode menu and tells it apart from the toolbar's own
        // menu view.
        if (root instanceof ActionMenuView && root.isShown()
                && ((ActionMenuView) root).getMenu().findItem(R.id.delete) != null) {
            return (ActionMenuView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ActionMenuView found = menuView(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the main list's drawer and taps the entry with this text. */
    static void drawer(Activity list, String text) {
        ((DrawerLayout) list.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        idle();
        tap(list.findViewById(R.id.draw_folder_container), text);
    }

    /** Starts the screen the activity started last, as the system would. */
    @SuppressWarnings("unchecked")
    static Activity startNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
        started.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Leaves a screen started with startNext by its back key and hands its result to the list. */
    static void finishTo(Activity list, Activity screen) {
        // The back key comes first so the screen sets its result and marks itself finishing before
        // its lifecycle is ended.
        screen.onBackPressed();
        idle();
        // Ending the lifecycle through the stored controller removes the entry, so each screen is
        // finished only once.
        started.remove(screen).pause().stop().destroy();
        idle();
        // The result is passed to the list with the screen's own intent, so it matches the request
        // the list's shadow recorded when starting it.
        shadowOf(list).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        idle();
    }
}
