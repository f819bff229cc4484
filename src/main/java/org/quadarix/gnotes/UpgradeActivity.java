/*
 * Screen that downloads an app upgrade and shows its progress. The URL comes from the launching
 * intent, and an UpgradeDownloadTask does the download, reporting into the progress bar and label.
 * Finishing the screen cancels that task.
 */
package org.quadarix.gnotes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.quadarix.activities.BaseAcitivity;
import org.quadarix.gnotes.analytics.AppLog;

public class UpgradeActivity extends BaseAcitivity {
  private static final String logTag = UpgradeActivity.class.getSimpleName();

  private UpgradeDownloadTask upgradeTask;

  private ProgressBar progressBar;

  private TextView progressLabel;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.upgrade);

    progressBar = (ProgressBar) findViewById(R.id.down_pb);
    progressLabel = (TextView) findViewById(R.id.progressLabel);

    Intent intent = getIntent();
    Uri data = intent.getData();
    String downloadFile = intent.getStringExtra("download_file_url");
    // A data URI takes precedence: its version_url query parameter is used even when
    // download_file_url is also set. With neither present, the screen closes at once.
    if (data != null) {
      String version_url = data.getQueryParameter("version_url");
      AppLog.info(logTag, version_url);

      startUpgrade(version_url);
    } else if (!TextUtils.isEmpty(downloadFile)) {
      AppLog.info(logTag, downloadFile);

      startUpgrade(downloadFile);
    } else {
      finish();
    }
  }

  private void startUpgrade(String url) {
    upgradeTask = new UpgradeDownloadTask(this, progressBar, progressLabel);
    upgradeTask.execute(url);
  }

  @Override
  public void finish() {
    super.finish();

    // upgradeTask is still null when onCreate closed without starting a download, hence the check.
    // cancel(true) allows the running download to be interrupted.
    if (upgradeTask != null) {
      upgradeTask.cancel(true);
    }
  }
}
