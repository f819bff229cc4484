/*
 * Robolectric runs every test's install of the app in one JVM, so this application clears what
 * each install leaves in static state. After each test it stops the image loader, resets theme
 * flags, clears static maps, nulls static singletons in the listed classes, and collects their
 * static fields of application or context type. The next install's onCreate points those fields at
 * itself before the app's own start-up runs, so code that reads them during start-up sees the live
 * application.
 */
package org.quadarix.gnotes;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.quadarix.gnotes.util.ThemeHelper;
import org.robolectric.TestLifecycleApplication;

/**
 * The app as the tests run it (Robolectric picks up a Test-prefixed application class by itself).
 * On a device a process holds one install; here one JVM runs every test's install in turn. So after
 * each test the singletons and caches its install left behind are forgotten, and the static
 * references to the application are pointed at the next one before its own start-up runs.
 */
public class TestGNotesApplication extends GNotesApplication implements TestLifecycleApplication {

    /**
     * Names are relative to "org.quadarix."; each class's static fields are handled in afterTest,
     * and a name that no longer exists fails every test.
     */
    private static final String[] HOLDERS = {
            "gnotes.prefs.AppPreferences", "gnotes.preference.PreferenceStore", "gnotes.password.ProState",
            "gnotes.password.ProDialogManager", "gnotes.lock.AppLock", "gnotes.lock.LockStateCache",
            "gnotes.sync.SyncService", "gnotes.sync.SyncHelper", "gnotes.sync.manager.AttachmentFileSyncManager",
            "gnotes.sync.manager.FolderSyncManager", "gnotes.sync.attachment.FileUpDownJobExecutor",
            "gnotes.sync.prompt.RecommendSyncPrompter", "gnotes.sync.exception.ExceptionStringManager",
            "gnotes.util.AttachmentSyncManager", "gnotes.util.AttachmentUtils", "gnotes.util.ToastUtils",
            "gnotes.helper.NoteTransferManager", "gnotes.helper.NetworkSyncMonitor",
            "gnotes.backup.BackupRestoreHelper", "gnotes.undo.PendingDeletes", "gnotes.dialog.WaitDialogHelper",
            "gnotes.network.SyncErrorHandler", "gnotes.signin.SyncSuggestionManager", "gnotes.NotificationOngoing",
            "gnotes.contact.SpannableFormatter", "gnotes.promotion.PromotionManager", "gnotes.send.ShareHelper",
            "gnotes.ads.AdsManager", "gnotes.ads.AdsRegistry", "gnotes.scrollwidget.WidgetManager",
            "gnotes.theme.ThemeManager", "gnotes.wxpay.WechatPayManager", "gnotes.account.ChinaRegionDetector",
            "gnotes.framework.view.detail.DetailLayoutMeasure"};

    /** Static references to the application, pointed at each new one before it starts. */
    private static final List<Field> APP_FIELDS = new ArrayList<Field>();

    @Override
    public void onCreate() {
        try {
            // This runs before super.onCreate so start-up code reading these fields sees this
            // application, not the finished one.
            for (Field field : APP_FIELDS) {
                field.set(null, this);
            }
        } catch (IllegalAccessException e) {
            // Any failure to set a field stops the install from starting rather than leaving it
            // half pointed at an old application.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * The image loader is set up once by the first install and keeps that install's context; its
     * threads may still post pictures to the main looper after the test. Its work is stopped and
     * waited for, and the loader forgotten, so the next install sets it up for itself.
     */
    private static void stopImageLoads() throws ReflectiveOperationException, InterruptedException {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            return;
        }
        // The engine and its pools are private, so they are read by reflection through declared.
        Object engine = declared(ImageLoader.class, "engine").get(loader);
        // The distributor first: a task it hands on would start the loading pools again.
        for (String name : new String[]{"taskDistributor", "taskExecutor", "taskExecutorForCachedImages"}) {
            ExecutorService pool = (ExecutorService) declared(engine.getClass(), name).get(engine);
            pool.shutdownNow();
            // The wait is capped at 30 s per pool and its result is not checked, so a pool still
            // running after that is left as it is.
            pool.awaitTermination(30, TimeUnit.SECONDS);
        }
        // After destroy, the next install sets the loader up again with its own context.
        loader.destroy();
    }

    private static Field declared(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** What this install leaves behind is forgotten while it is still alive. */
    @Override
    public void afterTest(Method method) {
        // The theme flags are plain static fields, so they are reset here by hand.
        ThemeHelper.themeReady = false;
        ThemeHelper.themeDirty = false;
        // The list is rebuilt from the holders below, so only fields found in this pass are set in
        // the next onCreate.
        APP_FIELDS.clear();
        try {
            stopImageLoads();
            for (String name : HOLDERS) {
                Class<?> type = Class.forName("org.quadarix." + name);
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Instance fields belong to objects that are dropped anyway, and synthetic
                    // fields are compiler-made, so both are skipped.
                    if (!Modifier.isStatic(modifiers) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    // Maps are cleared in place even when the field is final, because a final
                    // field cannot be pointed at a new map.
                    if (Map.class.isAssignableFrom(field.getType())) {
                        Map<?, ?> map = (Map<?, ?>) field.get(null);
                        if (map != null) {
                            map.clear();
                        }
                    } else if (Modifier.isFinal(modifiers)) {
                        // Other final fields cannot be reset and are left alone.
                        continue;
                    } else if (field.getType() == type) {
                        // A static field of the class's own type is taken as its singleton and
                        // nulled so the next install builds a new one.
                        field.set(null, null);
                    } else if (field.getType() == GNotesApplication.class
                            || field.getType() == Application.class || field.getType() == Context.class) {
                        // Fields of application or context type are kept, not cleared, and set to
                        // the next application in its onCreate.
                        APP_FIELDS.add(field);
                    }
                }
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            // Reflection or interrupt failures fail the test instead of leaving stale state for
            // the next one.
            throw new IllegalStateException(e);
        }
    }
}
