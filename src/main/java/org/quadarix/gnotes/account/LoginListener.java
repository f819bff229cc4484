/*
 * Told whether a sign-in started by LoginManager succeeded or failed.
 */
package org.quadarix.gnotes.account;

public interface LoginListener {
    void onSuccess();

    void onFailure();
}
