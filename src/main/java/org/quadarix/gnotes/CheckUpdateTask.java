/*
 * Checks a remote server for a newer build and reports the result in a dialog. On the UI thread,
 * onPreExecute shows a cancelable progress dialog. The request and JSON parsing run in
 * doInBackground. onPostExecute maps the integer code to a message. The code is 1 when an update
 * exists, 2 when the app is up to date and 3 on error. versionName and fileUrl are filled during
 * the background step. They are read later by the result dialog and by UpgradeClickListener.
 */
package org.quadarix.gnotes;

import android.app.Activity;
import android.text.TextUtils;

import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.async.SimpleAsyncTask;
import org.quadarix.gnotes.dialog.ProgressDialogBuilder;
import org.quadarix.gnotes.util.HttpUtility;
import org.quadarix.gnotes.util.JsonHelper;
import org.quadarix.gnotes.util.SystemUtils;
import org.quadarix.gnotes.network.GNotesHttpResponse;
import org.quadarix.widget.GNotesDialog;
import org.quadarix.gnotes.sync.exception.GNotesSyncException;
import org.json.JSONException;
import org.json.JSONObject;

final class CheckUpdateTask extends SimpleAsyncTask {
    final GNotesPreferencesSubAbout about;
    private GNotesDialog progressDialog;
    private final int resultUpdate = 1;
    private final int resultLatest = 2;
    private final int resultError = 3;
    private String versionName = "";
    /**
     * Left package-visible so UpgradeClickListener can pass the download address to
     * UpgradeActivity.
     */
    String fileUrl = "";
    private Activity activity;
    private HttpUtility apiClient;

    public CheckUpdateTask(GNotesPreferencesSubAbout about, Activity activity) {
        this.about = about;
        this.activity = activity;
        this.apiClient = new HttpUtility();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.progressDialog = (new ProgressDialogBuilder(this.activity)).setMessage(this.activity.getString(R.string.check_update_waitting_msg)).getDialog();
        this.progressDialog.setCancelable(true);
        // Cancelling the dialog cancels the task, and the result dialog is then skipped.
        this.progressDialog.setOnCancelListener(new CheckUpdateCancelListener(this));
        this.progressDialog.show();
    }

    @Override
    protected Object doInBackground() {
        return this.requestLatestVersion();
    }

    @Override
    protected void onPostExecute(Object object) {
        Integer result = (Integer) object;
        super.onPostExecute(result);
        // After a cancel, the progress dialog has already closed itself, so nothing more is shown.
        if (!isCancelled()) {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }

            GNotesDialog builder = new GNotesDialog(this.activity);
            builder.setTitle(R.string.preferences_check_update);
            builder.setCancelable(true);
            // Java matches case 3 even though it comes after default, so only codes other than 1
            // and 3 reach the up-to-date message. Code 2 is one of them.
            switch (result) {
                case 1:
                    // The message shows the installed version name next to the server's
                    // versionName. That field is non-empty whenever the code is 1.
                    builder.setMessage(this.activity.getString(R.string.check_update_needupdate_msg, SystemUtils.getVersionName(this.activity), this.versionName));
                    builder.setPositiveButton(R.string.check_update_btn_update, new UpgradeClickListener(this, builder));
                    builder.setNegativeButton(android.R.string.cancel, null);
                    break;
                default:
                    builder.setMessage(this.activity.getString(R.string.check_update_already_new));
                    builder.setNegativeButton(android.R.string.ok, null);
                    break;
                case 3:
                    builder.setMessage(R.string.check_update_network_error);
                    builder.setNegativeButton(R.string.check_update_btn_confirm, null);
            }

            builder.show();
        }

    }

    /**
     * Maps every outcome to a code and never returns null. A null response, a missing "latest"
     * object, an empty versionName or fileUrl, or a sync or JSON exception all give 3. For
     * example, {"isLatest":false,"latest":{"versionName":"2.1","fileUrl":"f"}} gives 1, while
     * {"isLatest":false} gives 3.
     */
    private Integer requestLatestVersion() {
        Integer result;
        try {
            // The package name and version code let the server compare against the installed
            // build.
            // The system property "gnotes.update.url" points the check at another update server.
            GNotesHttpResponse response = this.apiClient.get(String.format(System.getProperty("gnotes.update.url", "https://updates.example") + "/api/v1/app/checkLatest?appId=%s&versionCode=%s", SystemUtils.getPackageName(this.activity), SystemUtils.getVersionCode(this.about)));
            if (response == null) {
                result = Integer.valueOf(3);
                return result;
            }

            JSONObject json = new JSONObject(response.getResponseContent());
            // A response without "isLatest" counts as up to date, because the default is true.
            if (JsonHelper.getBoolean(json, "isLatest", true)) {
                result = Integer.valueOf(2);
                return result;
            }

            JSONObject obj = JsonHelper.getJSONObject(json, "latest");
            if (obj != null) {
                this.versionName = JsonHelper.getString(obj, "versionName", null);
                this.fileUrl = JsonHelper.getString(obj, "fileUrl", null);
                // Both fields must be present and non-empty. One blank field turns a found update
                // into an error.
                result = this.versionName != null && !TextUtils.isEmpty(this.versionName) && this.fileUrl != null && !TextUtils.isEmpty(this.fileUrl) ? Integer.valueOf(1) : Integer.valueOf(3);
                return result;
            }

            result = Integer.valueOf(3);
        } catch (GNotesSyncException e) {
            AppLog.error(GNotesPreferencesSubAbout.logTag, e.getMessage(), e);
            result = Integer.valueOf(3);
            return result;
        } catch (JSONException e) {
            AppLog.error(GNotesPreferencesSubAbout.logTag, e.getMessage(), e);
            result = Integer.valueOf(3);
        }

        return result;
    }
}
