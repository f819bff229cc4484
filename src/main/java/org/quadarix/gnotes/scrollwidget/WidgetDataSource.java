/*
 * Uses the support Loader's state machine: startLoading, stopLoading and reset reach the
 * overridden callbacks. All work, the content query included, runs on the main looper's handler,
 * not on a background thread. The loader owns the last delivered cursor. A subclass may override
 * queryCursor or buildCursor, but buildCursor must return a Cursor or null.
 */
package org.quadarix.gnotes.scrollwidget;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.Loader;

/**
 * Loads a widget's cursor from its content Uri. startQuery posts a refresh on the main thread;
 * the refresh builds the cursor and hands it to the registered listener, closing the one before.
 * stopQuery drops a refresh not yet run; release also closes the last cursor.
 */
public abstract class WidgetDataSource extends Loader<Cursor> {
    private final Uri contentUri;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Cursor cursor;

    public WidgetDataSource(Context context, Uri contentUri) {
        super(context);
        this.contentUri = contentUri;
    }

    protected Cursor queryCursor() {
        // Null projection, selection and order ask for every column and row of contentUri,
        // unsorted; the resolver may return null.
        return getContext().getContentResolver().query(contentUri, null, null, null, null);
    }

    protected Object buildCursor() {
        return queryCursor();
    }

    final void startQuery() {
        startLoading();
    }

    final void stopQuery() {
        stopLoading();
    }

    final void release() {
        reset();
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onForceLoad() {
        // Each force load posts its own refresh, so several requests made before the first runs
        // produce several refreshes.
        handler.post(new RefreshRunnable(this));
    }

    @Override
    protected void onStopLoading() {
        // A null token removes every pending callback and message of this handler, which drops any
        // queued refresh.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onReset() {
        onStopLoading();
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    final void refreshData() {
        Cursor data = (Cursor) buildCursor();
        // A refresh that runs after stop or reset closes its new cursor instead of delivering it.
        if (!isStarted()) {
            if (data != null) {
                data.close();
            }
            return;
        }
        Cursor old = cursor;
        cursor = data;
        deliverResult(data);
        // The old cursor is closed only after the new one is delivered, so the listener has
        // already moved on. The identity check keeps a cursor returned twice from being closed.
        if (old != null && old != data) {
            old.close();
        }
    }
}
