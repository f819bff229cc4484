/*
 * Steps a sign-in run reports: start, outcome, or that a full sign-in is needed.
 */
package org.quadarix.gnotes.signin;

public interface SignInCallback {

  void onStart();

  void onResult(boolean success);

  void onNeedSignIn();

}
