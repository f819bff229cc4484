/*
 * Sign-in callback contract: holds an account name and stores a SignUserResult with the email,
 * password and domain used.
 */
package org.quadarix.gnotes.framework.model.signin;

import org.quadarix.gnotes.sync.entity.SignUserResult;

public interface SignUserCallback {
    String getAccountName();

    void setAccountName(String accountName);

    void saveSignedUser(SignUserResult result, String email, String password, String domain);
}
