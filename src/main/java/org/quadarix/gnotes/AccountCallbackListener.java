/*
 * Reacts to the result of a login attempt on the notes list screen: success starts an automatic
 * sync with argument 15, while failure passes state 4 to backgroundChanged, clears the app's
 * stored authorization and opens the dialog that asks for credentials again.
 */
package org.quadarix.gnotes;

import android.content.Intent;

import org.quadarix.gnotes.account.LoginListener;
import org.quadarix.gnotes.sync.SyncHelper;

final class AccountCallbackListener
        implements LoginListener {

    final NotesListActivity activity;

    AccountCallbackListener(NotesListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        SyncHelper.getInstance()
                .syncAutomatic(15);
    }

    @Override
    public void onFailure() {
        activity.backgroundChanged(4);
        activity.app.invalidateAuth();
        activity.startActivity(
                new Intent(activity, RetrieveAuthDialogActivity.class));
    }
}
