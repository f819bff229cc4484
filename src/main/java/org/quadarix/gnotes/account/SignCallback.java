/*
 * Receives sign-in or sign-up progress: `onStart` first, then `onFinish` followed immediately by
 * `onResult`.
 */
package org.quadarix.gnotes.account;

import org.quadarix.gnotes.sync.entity.SignUserResult;

public interface SignCallback {
    void onStart();

    void onResult(SignUserResult result, int errorCode, String username, String password, String secret);

    void onFinish();
}
