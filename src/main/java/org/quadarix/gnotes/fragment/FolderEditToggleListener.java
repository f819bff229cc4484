/*
 * Click handler that inverts the default check box of the folder edit fragment, so any click on
 * the attached view acts as a toggle.
 */
package org.quadarix.gnotes.fragment;

import android.view.View;

final class FolderEditToggleListener implements View.OnClickListener {

  final FolderEditFragment fragment;

  FolderEditToggleListener(FolderEditFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public
  final void onClick(View view) {
    fragment.defaultCheckBox.setChecked(!fragment.defaultCheckBox.isChecked());
  }
}
