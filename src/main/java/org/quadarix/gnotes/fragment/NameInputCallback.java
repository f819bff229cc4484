/*
 * Callbacks from a name input: the input is dismissed, the name is edited, or the final name is
 * confirmed.
 */
package org.quadarix.gnotes.fragment;

public abstract interface NameInputCallback {
  public abstract void onDismiss();

  public abstract void onNameChanged(String name);

  public abstract void onNameConfirmed(String name);
}
