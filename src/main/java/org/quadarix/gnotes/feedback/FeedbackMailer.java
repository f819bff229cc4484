/*
 * Dumps the device log through the logcat command and sends it by e-mail, along with the app
 * version, a login-type code, device details and the channel. collectLog must run first, because
 * it fills the logLines list that sendEmail copies into the body. Each collectLog call clears the
 * earlier lines, and calling sendEmail without it sends the report with no log lines.
 */
package org.quadarix.gnotes.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.account.AccountManager2;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.util.SystemUtils;

/**
 * Collects the logcat output and sends it together with device information by
 * e-mail.
 */
public class FeedbackMailer {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private Context context;
    /**
     * Written by collectLog and read by sendEmail, so it carries the log from the first call to
     * the second.
     */
    private ArrayList<String> logLines = new ArrayList<String>();
    private static final String TAG = FeedbackMailer.class.getSimpleName();

    public FeedbackMailer(Context context) {
        this.context = context;
    }

    /**
     * Runs "logcat -d -v time" plus the filter specs and reads the process output line by line
     * until the end of the stream. It returns true only if at least one line was read. On
     * IOException the error is logged, and any lines read before the failure are kept.
     */
    public final boolean collectLog() {

        String[] filterSpecs = { "-s", "GoogleTaskActivity", "-s", "*:E" };
        String format = "time";

        ArrayList<String> lines = logLines;
        // Clearing the list keeps a repeated call from mailing lines left over from an earlier
        // run.
        lines.clear();
        ArrayList<String> cmdLine = new ArrayList<String>();

        cmdLine.add("-v");
        cmdLine.add(format);
        for (String spec : filterSpecs) {
            cmdLine.add(spec);
        }

        try {
            ArrayList<String> logargs = new ArrayList<String>();
            logargs.add("logcat");
            logargs.add("-d");
            logargs.addAll(cmdLine);
            AppLog.info(TAG, logargs.toString());
            // The -d flag makes logcat dump the buffer and exit, so readLine eventually returns
            // null and the loop below ends.
            Process process = Runtime.getRuntime().exec((String[]) logargs.toArray(new String[logargs.size()]));
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                lines.add(line);
            }
        } catch (IOException e) {
            AppLog.error(TAG,
                    String.format("collectAndSendLog failed - format:%s, buffer:%s, filterSpecs:%s",
                            format, null, (Object) filterSpecs),
                    e);
        }

        return lines.size() > 0;
    }

    /**
     * The body is built in this order: summary, a blank line, the version block, the description,
     * the channel line, then one line per collected log line.
     */
    public final void sendEmail(String address, String subject, String summary, String description) {
        ArrayList<String> list = logLines;
        Uri uri = Uri.parse(address);
        StringBuilder sb = new StringBuilder(summary);
        sb = sb.append(LINE_SEPARATOR);
        // The code is "l" with no sync account and no login, and "s" when logged in without a sync
        // account. With a sync account it is "m", "ga" for private mail, or "gm" for Google mail;
        // private mail is checked first, so it wins if both are true.
        String loginType = "l";
        AccountManager2 accountManager = GNotesApplication.getInstance().getAccount();
        if (accountManager.hasSyncAccount()) {
            loginType = "m";
            if (accountManager.isPrivateMail()) {
                loginType = "ga";
            } else if (accountManager.isGoogleMail()) {
                loginType = "gm";
            }
        } else if (accountManager.isLoggedIn()) {
            loginType = "s";
        }
        // This block separates its lines with "\n", while the rest of the body uses the platform
        // line separator.
        String softVersion = String.format(
                "VersionCode:%s - %s\nVersionName:%s\nCarrier:%s\nModel:%s\nFirmware:%s\n",
                SystemUtils.getVersionCode(context), loginType,
                SystemUtils.getVersionName(context), android.os.Build.BRAND, android.os.Build.MODEL,
                android.os.Build.VERSION.RELEASE);
        sb.append(LINE_SEPARATOR).append(softVersion).append(LINE_SEPARATOR).append(description)
                .append(LINE_SEPARATOR).append("Channel: "
                        + SystemUtils.getChannel(GNotesApplication.getInstance()));
        for (String str : list) {
            sb.append(LINE_SEPARATOR).append(str);
        }
        String body = sb.toString();
        // If no app can handle the SENDTO intent, startActivity throws; the user then sees a toast
        // and the error is logged.
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.cannot_find_email_app, Toast.LENGTH_SHORT).show();
            AppLog.error(TAG, e.getMessage(), e);
        }
    }
}
