/*
 * Callback contract with two no-argument hooks, onSave and onClear.
 */
package org.quadarix.gnotes.fragment;

public
interface FolderEditCallbacks {

  void onSave();

  void onClear();
}
