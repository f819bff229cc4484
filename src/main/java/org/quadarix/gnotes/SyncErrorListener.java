/*
 * Connects background sync task events to the notes list screen. Start and finish pass states 0
 * and 3 to backgroundChanged. Errors are logged, reported to analytics when a network is active,
 * and then handled by exception type. A sync limit opens the pro feature dialog, authentication
 * failures show the auth error, and an upgrade requirement opens the upgrade dialog; other cases
 * end in state 4 or 5.
 */
package org.quadarix.gnotes;

import android.content.Intent;
import android.text.TextUtils;

import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.password.ProDialogManager;
import org.quadarix.gnotes.password.ProFeature;
import org.quadarix.gnotes.sync.SyncService;
import org.quadarix.gnotes.sync.exception.AuthenticationErrorException;
import org.quadarix.gnotes.sync.exception.ClientNeedUpgradeException;
import org.quadarix.gnotes.sync.exception.EmailSyncException;
import org.quadarix.gnotes.sync.exception.NoDataNeedSyncException;
import org.quadarix.gnotes.sync.exception.SyncLimitedException;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.task.BackgroundTaskListener;

final class SyncErrorListener implements BackgroundTaskListener {

    final NotesListActivity activity;

    SyncErrorListener(NotesListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.backgroundChanged(0);
    }

    @Override
    public void onFinish() {
        activity.backgroundChanged(3);
    }

    @Override
    public void onError(Throwable ex) {
        AppLog.error("SyncError", "onBackgroundException: " + ex.getMessage());
        if (CommonUtils.isActiveNetworkAvailable()) {
            GoogleAnalyticsHelper.sendScreenView("onBackgroundException: " + ex.getMessage());
            GoogleAnalyticsHelper.sendEvent("home", "sync", "failed");

        }
        if (ex instanceof SyncLimitedException) {
            GoogleAnalyticsHelper.sendEvent("sync", "error", "limit");
            // With no fragment, only the limit event is logged: no dialog opens and the background
            // state stays unchanged.
            if (activity.noteListFragment != null) {
                ProDialogManager.getInstance().requireFeature(activity,
                        ProFeature.SYNC);
                activity.backgroundChanged(4);
            }
        } else if (ex instanceof AuthenticationErrorException
                || ex instanceof com.fsck.k9.c.a.a_2) {
            activity.showAuthError();
        } else if (ex instanceof EmailSyncException) {
            // The check reads the text of toString; only "Failed to login" shuts down the
            // background task manager, and every email error then ends in state 5.
            String errorMessage = ex.toString();
            if (!TextUtils.isEmpty(errorMessage)
                    && errorMessage.contains("Failed to login")) {
                SyncService.getInstance().shutDownBackgroundTaskManager(
                        activity.backgroundTaskListener);
            }
            activity.backgroundChanged(5);
        } else if (ex instanceof ClientNeedUpgradeException) {
            Intent intent = new Intent(activity, UpgradeNeedDialogActivity.class);
            // NEW_TASK and SINGLE_TOP are added to the launch flags so the upgrade dialog is not
            // stacked again when it is already on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.backgroundChanged(4);
        } else if (ex instanceof NoDataNeedSyncException) {
            // Having no data to sync gets state 4 instead of the fallback state 5.
            activity.backgroundChanged(4);
        } else {
            activity.backgroundChanged(5);
        }
    }
}
