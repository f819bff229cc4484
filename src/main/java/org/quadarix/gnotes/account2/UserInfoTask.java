/*
 * Loads the pro-user information in doInBackground, saves it for the given user id in onResult,
 * and then notifies an optional UserInfoCallback. A failed fetch is logged and turned into null,
 * so onResult does nothing and the callback never fires on error.
 */
package org.quadarix.gnotes.account2;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.service.UserProStore;
import org.quadarix.gnotes.sync.client.UserProSyncDispatcher;
import org.quadarix.gnotes.sync.entity.SignUserResult;
import org.quadarix.gnotes.task.BackgroundTask;

public class UserInfoTask extends BackgroundTask {

    private static final String TAG = UserInfoTask.class.getSimpleName();

    private final UserInfoCallback callback;
    private final long userId;

    public UserInfoTask(long userId, UserInfoCallback callback) {
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground() {
        SignUserResult userInfo = fetchUserInfo();
        return userInfo;
    }

    @Override
    protected void onResult(Object object) {
        SignUserResult result = (SignUserResult) object;
        if (result != null) {
            // Saves only while the id passed to the constructor still equals the application's
            // current account id; otherwise the result is dropped and the callback is not called.
            if (this.userId == GNotesApplication.getInstance().getAccountId()) {
                new UserProStore().saveUserPro(this.userId, result);

                if (this.callback != null && !this.isDone()) {
                    this.callback.onComplete();
                }
            }
        }
    }

    private static SignUserResult fetchUserInfo() {
        SignUserResult result;
        try {
            result = UserProSyncDispatcher.getUserInfo();
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage(), e);
            result = null;
        }
        return result;
    }
}
