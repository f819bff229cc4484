/*
 * Application singleton that owns the database helper, the signed-in account and a main-thread
 * Handler, and decides at start-up how much of the app to bring up. onCreate opens the database
 * and loads preferences first. If a database update is pending, it only schedules the update
 * alarm. Otherwise it loads the account, starts sync and network monitoring, creates note folders,
 * runs file maintenance and the backup check, and starts statistics. It also sends the
 * notes-updated and reminder-changed broadcasts, and sets up the promo manager and the image
 * loader.
 */
package org.quadarix.gnotes;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.quadarix.activities.CommonApplication;
import org.quadarix.gnotes.account.AccountManager2;
import org.quadarix.gnotes.analytics.StatisticsCollector;
import org.quadarix.gnotes.backup.BackupRestoreHelper;
import org.quadarix.gnotes.constants.FileConstants.AppFiles;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.fileops.FileMaintenance;
import org.quadarix.gnotes.helper.NetworkSyncMonitor;
import org.quadarix.gnotes.lock.AppLock;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.sync.SyncService;
import org.quadarix.gnotes.sync.manager.AttachmentFileSyncManager;
import org.quadarix.promo.ConfigSource;
import org.quadarix.promo.PromoManager;

public class GNotesApplication extends CommonApplication {
    /**
     * Assigned in onCreate, so getInstance returns null until the application has been created.
     */
    private static GNotesApplication instance;

    /**
     * Intent held back while a database update is pending, as set by callers such as
     * GNotesAppWidgetActivity.
     */
    private Intent pendingIntent = null;
    private Intent lastIntent = null;

    private Handler handler;

    static final String TAG = GNotesApplication.class.getSimpleName();

    private GNotesDatabaseHelper database;

    private AccountManager2 account;

    /**
     * Starts at 4, and resetRetryCount puts it back to that value.
     */
    private int retryCount = 4;

    public static GNotesApplication getInstance() {
        return instance;
    }

    public GNotesApplication() {
        // The helper is built in the constructor, but the database is first opened in onCreate.
        database = new GNotesDatabaseHelper(this);
        pendingIntent = null;
        lastIntent = null;

        handler = new Handler();
        retryCount = 4;
    }

    public final Intent getPendingIntent() {
        return pendingIntent;
    }

    public final void setPendingIntent(Intent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public final Intent getLastIntent() {
        return lastIntent;
    }

    public final void setLastIntent(Intent lastIntent) {
        this.lastIntent = lastIntent;
    }

    public final Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // The writable database is opened before preferences are read and before any service
        // starts.
        database.getWritableDatabase();

        // Preferences must be initialised before needDbUpdate is asked below.
        PreferenceStore.getInstance().init();

        boolean needsDbUpdate = PreferenceStore.getInstance().needDbUpdate();
        // With an update pending, only the backup helper and its update alarm are set up. Account,
        // sync, receivers and file maintenance are skipped, so account stays null until getAccount
        // creates it.
        if (needsDbUpdate) {
            BackupRestoreHelper.getInstance();
            BackupRestoreHelper.scheduleUpdateAlarm(this);
        } else {
            account = new AccountManager2();
            account.reloadAccount();

            SyncService.getInstance().createSyncManager();
            NetworkSyncMonitor.getInstance().registerReceiver();

            AppFiles.GNOTES_DIR.mkdirs();
            AppFiles.GNOTES_NOTES_DIR.mkdirs();

            AppLock.getInstance().registerScreenOffReceiver();

            // FileMaintenance.create() is called again before each start, so each maintenance pass
            // gets its own create call.
            FileMaintenance.create();
            FileMaintenance.startStructuring();

            FileMaintenance.create();
            FileMaintenance.startRenamingAttachmentPaths();

            BackupRestoreHelper.getInstance().startCheckTask();

            // Reminder work is posted on the main handler to run 500 ms after start-up.
            handler.postDelayed(new ReminderTimeChangedRunnable(this), 500);

            StatisticsCollector.getInstance().startCollecting();
        }

        // The ongoing notification is refreshed in both branches.
        NotificationOngoing.requestUpdate(this);

        // image loader setup
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                this);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.writeDebugLogs();
        // LIFO processing loads the most recently requested images first. MD5 naming gives
        // disk-cache files names that do not depend on the characters in an image URI.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(this));
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config.build());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Teardown undoes the start-up registrations, and the database is closed last, after the
        // sync background work has been shut down.
        StatisticsCollector.getInstance().stopCollecting();

        AppLock.getInstance().unregisterScreenOffReceiver();

        NetworkSyncMonitor.getInstance().unregisterReceiver();

        SyncService.getInstance().shutDownBackgroundTaskManager(null);

        database.close();
    }

    public final AccountManager2 getAccount() {
        // Created lazily, which covers the case where onCreate skipped loading the account because
        // of a pending database update.
        if (account == null) {
            account = new AccountManager2();
            account.reloadAccount();
        }
        return account;
    }

    public final void resetRetryCount() {
        retryCount = 4;
    }

    public final GNotesDatabaseHelper getDatabase() {
        return database;
    }

    public final int getDatabaseVersion() {
        // Opens the readable database in order to read its version number.
        return database.getReadableDatabase().getVersion();
    }

    public final long getAccountId() {
        return getAccount().getAccountId();
    }

    public final void scheduleDelayedTask() {
        // Posts an ApplicationBroadcastRunnable on the main handler with a 500 ms delay.
        handler.postDelayed(new ApplicationBroadcastRunnable(this), 500);
    }

    public final void sendNotesUpdatedBroadcast() {
        sendBroadcast(new Intent("org.quadarix.gnotes.action.NOTES_UPDATED"));
    }

    public final void sendReminderTimeChangedBroadcast() {
        sendBroadcast(new Intent("org.quadarix.gnotes.action.NOTE_REMINDER_TIME_CHANGED"));
    }

    /**
     * A sync may have changed notes and their reminders: widgets and reminder schedules are told.
     */
    public final void refreshAfterSync() {
        sendNotesUpdatedBroadcast();
        sendReminderTimeChangedBroadcast();
    }

    /**
     * The server refused the stored sign-in: syncing stops and the account's access token is
     * cleared until the user signs in again.
     */
    public final void invalidateAuth() {
        stopSyncing();
        getAccount().saveAccessToken("");
    }

    @Override
    public final PromoManager getPromoManager() {
        return promoManager;
    }

    @Override
    protected final void initServices() {
        // The system property gnotes.config.url points runs at another host (this machine).
        configSource = new ConfigSource(this,
                System.getProperty("gnotes.config.url", "http://help.notesapp.example/notes.out"));
    }

    @Override
    protected final void initAds() {
        promoManager = new PromoManager(configSource);
        // The promo manager is initialised, prepared and started in that order, using the
        // configSource that initServices assigns.
        promoManager.init();
        promoManager.prepare();
        promoManager.start();
    }

    /**
     * Static, so it can be called without the instance. It stops the sync service and clears the
     * attachment sync manager's synchronizing flag.
     */
    public static void stopSyncing() {
        SyncService.getInstance().stopSync();

        AttachmentFileSyncManager.getInstance().setSynchronizing(false);
    }

    /**
     * The resources of the chosen theme package ("CurrentContext", a theme plugin sharing the
     * app's resource ids); the app's own when none is chosen or the package is gone.
     */
    public final Resources getThemeResources() {
        String themePackage = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("CurrentContext", getPackageName());
        try {
            return createPackageContext(themePackage, 0).getResources();
        } catch (PackageManager.NameNotFoundException e) {
            return getResources();
        }
    }
}
