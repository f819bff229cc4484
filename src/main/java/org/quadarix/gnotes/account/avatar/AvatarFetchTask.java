/*
 * Fetches the account's avatar URL from the server in the background and stores it for the account
 * that was active when the task started. onPreExecute captures that account id, doInBackground
 * asks UserProSyncDispatcher for the URL, and onResult passes it to UserProStore.updateUserCode.
 * When that call returns false, the manager's cached avatar is shown in the view it remembers.
 */
package org.quadarix.gnotes.account.avatar;

import org.quadarix.gnotes.service.UserProStore;
import org.quadarix.gnotes.sync.client.UserProSyncDispatcher;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.task.BackgroundTask;

final class AvatarFetchTask extends BackgroundTask {
    final AvatarManager manager;
    /**
     * Account id captured in onPreExecute and used by onResult as the key for the stored URL.
     */
    private long userId;

    AvatarFetchTask(AvatarManager manager) {
        this.manager = manager;
    }

    @Override
    protected final void onResult(Object obj) {
        String url = (String) obj;
        UserProStore userAvatarStore = new UserProStore();
        // The boolean from updateUserCode picks the branch: on false, the previously stored URL is
        // displayed in the view last passed to showAvatar, if there is one.
        if (userAvatarStore.updateUserCode(userId, url)) {
            AvatarCallback callback = manager.callback;
        } else {
            if (manager.avatarView != null) {
                manager.displayCachedAvatar(manager.avatarView);
            }
            AvatarCallback callback = manager.callback;
        }
    }

    @Override
    protected final Object doInBackground() {
        return fetchAvatarFromServer();
    }

    @Override
    protected final void onPreExecute() {
        userId = manager.app.getAccount().getAccountId();
        if (manager.callback != null) {
            AvatarCallback callback = manager.callback;
        }
    }

    /**
     * Returns null when the dispatcher throws, after logging; onResult then passes that null on to
     * updateUserCode.
     */
    private static String fetchAvatarFromServer() {
        String avatarUrl = null;
        try {
            avatarUrl = UserProSyncDispatcher.getAvatar();
        } catch (Exception e) {
            AppLog.error(AvatarManager.TAG, e.getMessage(), e);
        }
        return avatarUrl;
    }
}
