/*
 * Downloads an APK from the URL passed as the first execute parameter into app-private storage as
 * upgrade.apk, shows percentage progress, then launches the package installer and finishes the
 * activity. onPreExecute sets the start label, doInBackground deletes any earlier file and calls
 * downloadFile, and only a positive byte count from it starts the install intent. downloadFile
 * sets contentLength and sizeText, which onProgressUpdate then reads for its status text.
 * onPostExecute shows success or failure from the boolean that doInBackground returns.
 */
package org.quadarix.gnotes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.quadarix.gnotes.analytics.AppLog;

public final class UpgradeDownloadTask extends AsyncTask<String, Integer, Boolean> {

    private boolean keepDownloading = true;
    private String sizeText;
    private ProgressBar progressBar;
    private TextView statusText;
    /**
     * Byte count reported by the server; it is the denominator for the percentage and the length a
     * download must reach to count as complete.
     */
    private int contentLength;
    private Activity activity;

    public UpgradeDownloadTask(Activity activity, ProgressBar progressBar, TextView statusText) {
        this.activity = activity;
        this.progressBar = progressBar;
        // Progress values are percentages, so the maximum is 100.
        this.progressBar.setMax(100);
        this.statusText = statusText;
    }

    @Override
    protected void onPreExecute() {
        statusText.setText(R.string.upgrade_label_start);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Boolean ret = false;
        // The result is only logged; deleteFile returns false when no earlier file exists, which
        // is not an error here.
        boolean delete = activity.deleteFile("upgrade.apk");
        AppLog.debug("UpgradeApp", "deleteFile: upgrade.apk, result=" + delete);

        // Zero comes back for a cancelled, short, failed or malformed-URL download, so only a
        // complete file is offered for install.
        if (downloadFile(params[0], "upgrade.apk") > 0) {
            AppLog.debug("UpgradeApp", "install: upgrade.apk");
            Intent apkfile = new Intent();
            // The read-URI grant lets the installer open the content URI, which it could not reach
            // as a private file path.
            apkfile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            apkfile.setAction("android.intent.action.VIEW");

            // The file is private, so the installer reads it through the app's FileProvider.
            apkfile.setDataAndType(FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".fileprovider", activity.getFileStreamPath("upgrade.apk")),
                    "application/vnd.android.package-archive");
            activity.startActivityForResult(apkfile, 31201);

            activity.finish();
            ret = true;
        }
        return ret;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressBar.setProgress(values[0]);
        // With values[0] of 50 and sizeText "4882K" the label reads "50% of 4882K".
        statusText.setText(new StringBuilder().append(values[0]).append("% of ").append(sizeText)
                .toString());
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            statusText.setText(R.string.upgrade_label_success);
        } else {
            statusText.setText(R.string.upgrade_label_fail);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        keepDownloading = false;
    }

    private int downloadFile(String strUrl, String fileName) {
        int downloadedSize = 0;
        try {
            URL url = new URL(strUrl);
            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                contentLength = conn.getContentLength();
                // Integer division rounds down, so 5,000,000 bytes shows as "4882K".
                sizeText = (contentLength / 1024) + "K";
                AppLog.debug("UpgradeApp", "Content Length: " + contentLength);
                InputStream is = conn.getInputStream();
                // World-readable files are refused from API 24 on (SecurityException); the app
                // targets a later API, so the file is private.
                FileOutputStream fos = activity.openFileOutput(fileName,
                        Context.MODE_PRIVATE);
                byte[] buffer = new byte[1024];
                int size = 0;
                conn.connect();
                // A response code of 400 or higher skips the read loop, so downloadedSize stays 0
                // and nothing is installed.
                if (conn.getResponseCode() >= 400) {
                    Toast.makeText(activity, "connection overtime", Toast.LENGTH_SHORT).show();
                } else {
                    while ((size = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, size);
                        downloadedSize += size;
                        AppLog.debug("UpgradeApp", "download: " + downloadedSize);

                        // The float cast avoids integer division, which would give 0 until the
                        // end; 512,000 of 1,024,000 bytes gives 0.5 × 100 = 50.
                        int percentage = (int) ((downloadedSize / (float) contentLength) * 100);
                        publishProgress(percentage);

                        // The check runs after each chunk, so a cancel stops the download within
                        // one more 1024-byte read.
                        if (isCancelled()) {
                            break;
                        }
                    }
                }

                // a cancelled download, or one cut short of its Content-Length, counts as nothing
                // downloaded
                if (isCancelled() || downloadedSize < contentLength) {
                    downloadedSize = 0;
                }

                conn.disconnect();
                fos.close();
                is.close();
            } catch (IOException e) {
                AppLog.error("UpgradeApp", e.getMessage());
                // a download broken off by an error is not offered for install
                downloadedSize = 0;
            }
        } catch (MalformedURLException e) {
            // The size is still 0 here, so a malformed URL leads to the failure label.
            AppLog.error("UpgradeApp", e.getMessage());
        }
        return downloadedSize;
    }
}
