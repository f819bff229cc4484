/*
 * Click handler for the folder edit screen that hides the name field's soft keyboard and then
 * flips the lock check box.
 */
package org.quadarix.gnotes.fragment;

import android.view.View;

import org.quadarix.gnotes.util.ViewUtils;

final class FolderEditCheckListener implements View.OnClickListener {

  final FolderEditFragment fragment;

  FolderEditCheckListener(FolderEditFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public
  final void onClick(View view) {
    ViewUtils.hideKeyboard(fragment.nameLayout.getEditText());
    fragment.lockCheckBox.setChecked(!fragment.lockCheckBox.isChecked());
  }
}
