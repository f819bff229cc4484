/*
 * Shows an upgrade prompt dialog hosted in an otherwise empty, transparent activity. The dialog
 * theme is applied before super.onCreate so that it takes effect for this activity. The positive
 * button is handled by UpgradeLinkClickListener, and dismissal is handled by
 * UpgradeDismissListener.
 */
package org.quadarix.gnotes;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;

import org.quadarix.activities.BaseAcitivity;
import org.quadarix.gnotes.util.SystemUtils;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.widget.GNotesDialog;

public class UpgradeNeedDialogActivity extends BaseAcitivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    ThemeHelper.applyDialogTheme(this);
    super.onCreate(savedInstanceState);
    setupWindow();
    // A transparent status bar keeps the host activity from showing anything around the dialog.
    SystemUtils.setStatusBarColor(getWindow(), Color.TRANSPARENT);

    GNotesDialog alertDialog = new GNotesDialog(this);
    alertDialog.setTitle(R.string.g_upgrade);
    alertDialog.setMessage(R.string.dialog_upgrade_content);
    alertDialog.setPositiveButton(R.string.g_upgrade, new UpgradeLinkClickListener(this));
    alertDialog.setNegativeButton(R.string.cancel, null);
    alertDialog.setOnDismissListener(new UpgradeDismissListener(this));

    alertDialog.show();
  }

  /**
   * The activity only carries the dialog: its own window fills the screen and shows nothing.
   */
  private void initWindow() {
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
  }
}
