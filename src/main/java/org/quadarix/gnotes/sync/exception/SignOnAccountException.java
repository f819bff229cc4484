/*
 * A sync exception for sign-on failures. A static check recognises the two login error codes, and
 * the instance checks compare the exception's message against those same codes, so they return
 * true only when the code was passed as the detail message.
 */
package org.quadarix.gnotes.sync.exception;

import android.text.TextUtils;

public class SignOnAccountException extends GNotesSyncException {

  private static final long serialVersionUID = 2734363698386811624L;

  public SignOnAccountException() {
    super();
  }

  public SignOnAccountException(String detailMessage) {
    super(detailMessage);
  }

  public static boolean isSignOnAccountException(String errorCode) {
    if (TextUtils.equals("username_not_exist", errorCode) ||
            TextUtils.equals("username_password_not_match", errorCode))
      return true;
    return false;
  }
  @Override
  public String getErrorCode() {
    // Returns null rather than a fixed code; the specific reason is read back from the message
    // instead.
    return null;
  }

  public boolean isUsernameNotExist() {
    return TextUtils.equals(getMessage(), "username_not_exist");
  }

  public boolean isUsernamePasswordNotMatch() {
    return TextUtils.equals(getMessage(), "username_password_not_match");
  }
}
