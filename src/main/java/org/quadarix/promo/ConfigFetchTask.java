/*
 * Pulls the promo configuration from the server on a background thread through the ConfigSource
 * and returns whether that worked.
 */
package org.quadarix.promo;

import android.os.AsyncTask;
import android.util.Log;

final class ConfigFetchTask extends AsyncTask<Void, Void, Boolean> {

    final ConfigSource callback;

    ConfigFetchTask(ConfigSource cb) {
        this.callback = cb;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        return fetchConfig();
    }

    private Boolean fetchConfig() {
        Boolean success;
        try {
            success = callback.pullConfigFromServer();
        } catch (Throwable e) {
            Log.w(ConfigSource.TAG, "Fail to pull configiration from server!", e);
            success = false;
        }
        return success;
    }
}
