package org.quadarix.gnotes;

import android.graphics.Color;
import android.os.Bundle;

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
    SystemUtils.setStatusBarColor(getWindow(), Color.TRANSPARENT);

    GNotesDialog alertDialog = new GNotesDialog(this);
    alertDialog.setTitle(R.string.g_upgrade);
    alertDialog.setMessage(R.string.dialog_upgrade_content);
    alertDialog.setPositiveButton(R.string.g_upgrade, new UpgradeLinkClickListener(this));
    alertDialog.setNegativeButton(R.string.cancel, null);
    alertDialog.setOnDismissListener(new UpgradeDismissListener(this));

    alertDialog.show();
  }
}
