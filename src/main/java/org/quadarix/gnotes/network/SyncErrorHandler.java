/*
 * Turns failed sync responses into exceptions. A lazily built singleton maps each error code to
 * one registered exception instance. throwIfError leaves a 200 response alone; otherwise it reads
 * errorCode and errorMessage from the JSON body and throws the matching registered exception, or a
 * NetworkException carrying the message when the code is missing or unknown.
 */
package org.quadarix.gnotes.network;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.sync.exception.AuthenticationErrorException;
import org.quadarix.gnotes.sync.exception.ClientNeedUpgradeException;
import org.quadarix.gnotes.sync.exception.DataBaseException;
import org.quadarix.gnotes.sync.exception.GNotesSyncException;
import org.quadarix.gnotes.sync.exception.NetworkException;
import org.quadarix.gnotes.sync.exception.NoDataNeedSyncException;
import org.quadarix.gnotes.sync.exception.NotSupportFileTypeException;
import org.quadarix.gnotes.sync.exception.PurchaseAlreadyConsumeException;
import org.quadarix.gnotes.sync.exception.SyncLimitedException;
import org.quadarix.gnotes.sync.exception.UsernameExistException;
import org.quadarix.gnotes.sync.exception.UsernameNotExistException;
import org.quadarix.gnotes.sync.exception.UsernamePasswordInvalidException;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncErrorHandler {
    private static SyncErrorHandler instance;
    private static final String TAG = SyncErrorHandler.class.getSimpleName();

    /**
     * Keyed by each exception's own error code; the values are the very instances that get thrown,
     * so the same object is reused for every response with that code.
     */
    private Map<String, GNotesSyncException> errorsByCode = new HashMap<>();

    /**
     * The first call builds the instance and offers eleven exceptions to register before returning
     * it.
     */
    public static SyncErrorHandler getInstance() {
        if (instance == null) {
            instance = new SyncErrorHandler();

            instance.register(new AuthenticationErrorException());
            instance.register(new ClientNeedUpgradeException());
            instance.register(new DataBaseException());
            instance.register(new NetworkException());
            instance.register(new NoDataNeedSyncException());
            instance.register(new NotSupportFileTypeException());
            instance.register(new UsernameExistException());
            instance.register(new UsernameNotExistException());
            instance.register(new UsernamePasswordInvalidException());
            instance.register(new PurchaseAlreadyConsumeException());
            instance.register(new SyncLimitedException());
        }
        return instance;
    }

    /**
     * Skips exceptions whose code is null or empty, and keeps the first registration when two
     * share a code.
     */
    private void register(GNotesSyncException error) {
        if (!TextUtils.isEmpty(error.getErrorCode()) && !errorsByCode
                .containsKey(error.getErrorCode())) {
            errorsByCode.put(error.getErrorCode(), error);
        }
    }

    public final void throwIfError(GNotesHttpResponse response) {
        if (response.getStatusCode() != 200) {
            String code = parseErrorCode(response.getResponseContent());
            String message = parseErrorMessage(response.getResponseContent());

            if (!TextUtils.isEmpty(code) && errorsByCode.containsKey(code)) {
                // Throwing this without a throws clause means GNotesSyncException is unchecked.
                throw errorsByCode.get(code);
            } else {
                // Reached for a non-JSON body, a body without errorCode (optString then gives an
                // empty string), or an unregistered code; the message may then be null or empty.
                throw new NetworkException("SyncError: ErrorMessage = " + message);
            }
        }
    }

    private static String parseErrorMessage(String responseContent) {
        String errorMessage = null;
        if (!TextUtils.isEmpty(responseContent)) {
            try {
                JSONObject result = new JSONObject(responseContent);
                errorMessage = result.optString("errorMessage");
            } catch (JSONException e) {
                // Malformed JSON is logged and yields null instead of failing, so throwIfError
                // falls back to NetworkException.
                AppLog.error(TAG, e.getMessage(), e);
            }
        }

        return errorMessage;
    }

    private static String parseErrorCode(String responseContent) {
        String errorCode = null;
        if (!TextUtils.isEmpty(responseContent)) {
            try {
                JSONObject result = new JSONObject(responseContent);
                errorCode = result.optString("errorCode");
            } catch (JSONException e) {
                // Same fallback as the message: bad JSON leaves the code null, which counts as
                // unknown.
                AppLog.error(TAG, e.getMessage(), e);
            }
        }

        return errorCode;
    }
}
