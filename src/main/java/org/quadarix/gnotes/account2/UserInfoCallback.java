/*
 * Callback that UserInfoTask invokes after it has saved fetched pro-user information.
 */
package org.quadarix.gnotes.account2;

public interface UserInfoCallback {

    public void onComplete();
}
