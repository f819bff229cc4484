/*
 * Downloads a file from the URL passed as the first execute argument into app storage as
 * upgrade.apk, reports byte progress to a progress bar and two text views, and then opens the
 * package installer on it. downloadFile fills contentLength and sizeText on the background thread,
 * and onProgressUpdate reads them on the UI thread. publishProgress passes the running byte total.
 * The outcome goes to the listener in onPostExecute, so setListener must be called before the task
 * finishes.
 */
package org.quadarix.gnotes.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class UpgradeTask extends AsyncTask<String, Integer, Boolean> {

	private Activity activity;
	private String sizeText;
	/**
	 * Set by onCancelled; doInBackground checks it together with isCancelled before launching the
	 * installer.
	 */
	private boolean cancelled = false;
    private ProgressBar progressBar;
    private TextView statusView;
    private TextView progressText;
	/**
	 * Byte size reported by the server. downloadFile writes it before any progress is published,
	 * and onProgressUpdate divides by it to get the percentage.
	 */
	private int contentLength;
	private UpgradeListener listener;
	
	public UpgradeTask(Activity activity,
			ProgressBar progressBar,
			TextView progressText,
			TextView statusView) {
		super();
		this.activity = activity;
		this.progressBar = progressBar;
		// A max of 100 matches the percent value computed in onProgressUpdate.
		this.progressBar.setMax(100);
		this.progressText = progressText;
		this.statusView = statusView;
	}
	
	public void setListener(UpgradeListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		progressBar.setIndeterminate(false);
		statusView.setText("Start download");
	}
	
	@Override
	protected Boolean doInBackground(String... params)
	{
		Boolean result = false;
		// Removes any earlier upgrade.apk; the result is only logged.
		boolean delete = activity.deleteFile("upgrade.apk");
		AppLog.debug("UpgradeTask", "deleteFile: upgrade.apk, result=" + delete);
		int count = downloadFile(params[0], "upgrade.apk");
		// The installer is launched only when at least one byte was written and the task was not
		// cancelled. A failed download returns 0 and yields false.
		if (count > 0 && !cancelled && !isCancelled()) {
			result = true;
			AppLog.debug("UpgradeTask", "install: upgrade.apk");
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(activity.getFileStreamPath("upgrade.apk"));
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			activity.startActivityForResult(intent, 31201);
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		// Converts the byte total to a percent. For example, 512000 bytes of a 1024000-byte file
		// gives 50, shown as "50%" and "500K of 1000K".
		int value = (int) (progress[0] / (float) contentLength * 100);
		progressBar.setProgress(value);
		progressText.setText(value + "%");
		int kByte = progress[0] / 1024;
		statusView.setText(kByte + "K of " + sizeText);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		listener.onResult(result);
		if(result) {
			statusView.setText("Download success");
		}
		else {
			statusView.setText("Download fail");
		}
	}
	
	@Override
	protected void onCancelled() {
		cancelled = true;
		super.onCancelled();
	}

	/**
	 * Returns the number of bytes written to the file. It returns 0 when the URL is malformed, an
	 * I/O error occurs, or the server answers with a status of 400 or above.
	 */
	private int downloadFile(String url, String file) {
		int length = 0;
		InputStream is;
		try {
			URL l = new URL(url);
			try {
				HttpURLConnection connection = (HttpURLConnection) l
						.openConnection();
				contentLength = connection.getContentLength();
				// Integer division, so sizes under 1024 bytes display as "0K".
				int kb = contentLength / 1024;
				sizeText = kb + "K";
				AppLog.debug("UpgradeTask", "Content Length: " + contentLength);
		        is = connection.getInputStream();
		        FileOutputStream out  = activity.openFileOutput(
		        		file, Context.MODE_WORLD_READABLE);
		        byte[] tmp = new byte[1024];
		        connection.connect();
		        if(connection.getResponseCode() >= 400){
		        	Toast.makeText(activity, "connection overtime", Toast.LENGTH_SHORT).show(); 
		        } else {
		        	int num = -1;
		        	while ((num = is.read(tmp)) != -1) {
		        		out.write(tmp, 0, num);
		        		length += num;
		        		// Reports the running total, not the chunk size, so onProgressUpdate can
		        		// compute a percentage.
		        		this.publishProgress(length);
		        	}
		        }
		        connection.disconnect();
		        out.close();
		        is.close();
			} catch (IOException e) {
				AppLog.debug("UpgradeTask", e.getMessage(), e);
				// Resets the count so a partial download is not treated as success.
				length = 0;
			}
		} catch (MalformedURLException e) {
			AppLog.error("UpgradeTask", e.getMessage());
		}
		return length;
	}
}
