/*
 * Callback run by ProInfoTask after a refresh of pro account info finishes.
 */
package org.quadarix.gnotes.password;

public interface ProAction {

  void onAction();

}
