/*
 * Turns sync exception text into localized user messages by searching the text for known
 * substrings, first for email-specific errors and then for HTTP status and network errors. One
 * shared instance holds the Context used to look up string resources. The first matching substring
 * wins, and any text that matches nothing gets the generic network error message.
 */
package org.quadarix.gnotes.sync.exception;

import android.content.Context;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.util.TextHelper;

public class ExceptionStringManager {
    /**
     * Created on first use with the first Context given; contexts passed on later calls are
     * ignored.
     */
    private static ExceptionStringManager instance;
    private Context context;

    private ExceptionStringManager(Context context) {
        this.context = context;
    }

    public static ExceptionStringManager getInstance(Context context) {
        if (instance == null) {
            instance = new ExceptionStringManager(context);
        }
        return instance;
    }

    /**
     * Checks in order and returns on the first match, so text containing several markers gets the
     * earliest one; "Authenticate failed" and "Failed to login" both give the token timeout
     * message.
     */
    public String getEmailErrorMessage(String exceptionStr) {
        if (TextHelper.contains(exceptionStr, "Authenticate failed")) {
            return context.getString(R.string.toast_token_timeout);
        } else if (TextHelper.contains(exceptionStr, "Failed to login")) {
            return context.getString(R.string.toast_token_timeout);
        } else if (TextHelper.contains(exceptionStr, "Unable to get folder list")) {
            return context.getString(R.string.ex_connect_server_failed);
        } else if (TextHelper.contains(exceptionStr, "Unable to get IMAP prefix")) {
            return context.getString(R.string.ex_email_unable_get_folder);
        } else if (TextHelper.contains(exceptionStr, "FetchRemoteMessages Error")) {
            return context.getString(R.string.ex_email_fetch_messages_error);
        } else if (TextHelper.contains(exceptionStr, "Add notes to remote error")) {
            return context.getString(R.string.ex_email_add_notes_error);
        } else if (TextHelper.contains(exceptionStr, "Delete remote notes error")) {
            return context.getString(R.string.ex_email_del_notes_error);
        } else if (TextHelper.contains(exceptionStr, "Update remote notes error")) {
            return context.getString(R.string.ex_email_update_notes_error);
        } else if (TextHelper.contains(exceptionStr, "get folder failed")) {
            return context.getString(R.string.ex_email_get_folder_failed);
        } else if (TextHelper.contains(exceptionStr, "get trash folder failed")) {
            return context.getString(R.string.ex_email_get_folder_failed);
        }

        // Text without any email marker falls through to the status and network mapping.
        return getNoteworkErrorException(exceptionStr);
    }

    /**
     * Status codes 400, 408, 500 and 504 are checked before timeout and server-change failures;
     * anything else returns the generic network error.
     */
    public String getNoteworkErrorException(String error) {
        if (TextHelper.contains(error, "response-status: 400")) {
            return context.getString(R.string.ex_sbj_400);
        } else if (TextHelper.contains(error, "response-status: 408")) {
            return context.getString(R.string.ex_sbj_408);
        } else if (TextHelper.contains(error, "response-status: 500")) {
            return context.getString(R.string.ex_sbj_500);
        } else if (TextHelper.contains(error, "response-status: 504")) {
            return context.getString(R.string.ex_sbj_504);
        } else if (TextHelper.contains(error, "Get server changes failed")
                || TextHelper.contains(error, "Read timed out")) {
            return context.getString(R.string.ex_sbj_connect_service_error);
        }
        return context.getString(R.string.ex_sbj_network_error);
    }

}
