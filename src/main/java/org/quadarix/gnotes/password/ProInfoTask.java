/*
 * Refreshes the signed-in user's pro data from the server in the background, stores it through
 * ProState's UserProStore, then runs every ProAction registered on ProState. Nothing is fetched
 * when the account id is 0. A task that is already done skips both the fetch and the callbacks.
 */
package org.quadarix.gnotes.password;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.ProAccount;
import org.quadarix.gnotes.sync.client.UserProSyncDispatcher;
import org.quadarix.gnotes.sync.entity.SignUserResult;
import org.quadarix.gnotes.task.BackgroundTask;

final class ProInfoTask extends BackgroundTask<ProAccount> {

  final ProState outer;

  ProInfoTask(ProState outer) {
    this.outer = outer;
  }

  @Override
  protected final void onPreExecute() {
    for (ProAction listener : this.outer.listeners) {

    }
  }

  @Override
  protected final void onResult(ProAccount result) {
    if (isDone()) {
      return;
    }
    // Listeners get no result and run on both paths, so they learn of the refresh only by
    // re-reading ProState.
    if (result == null) {
      for (ProAction listener : this.outer.listeners) {
        listener.onAction();
      }
      return;
    }
    for (ProAction listener : this.outer.listeners) {
      listener.onAction();
    }
  }

  @Override
  protected final ProAccount doInBackground() {
    ProAccount pro = null;
    if (isDone()) {
      return null;
    }

    long accountId = GNotesApplication.getInstance().getAccountId();
    if (accountId != 0) {
      SignUserResult user = UserProSyncDispatcher.getUserInfo();
      if (user != null) {
        // store the fetched user info and keep the resulting pro account.
        pro = this.outer.trialChecker.saveUserPro(accountId, user);
      }
      // update the stored user avatar.
      String avatar = UserProSyncDispatcher.getAvatar();
      // The avatar is updated even when the user info call returned null.
      this.outer.trialChecker.updateUserCode(accountId, avatar);
    }
    return pro;
  }
}
