/*
 * Sign-in callback contract that keeps an account name and stores a SignUserResult with the email,
 * password and domain.
 */
package org.quadarix.gnotes.framework.model.signin;

import org.quadarix.gnotes.sync.entity.SignUserResult;

public interface SignUserCallbackAlt {
    void setAccountName(String accountName);

    String getAccountName();

    void saveSignedUser(SignUserResult result, String email, String password,
            String domain);
}
