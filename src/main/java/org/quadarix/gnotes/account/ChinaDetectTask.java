/*
 * Background job that calls HttpSyncClient.detectInChina and hands the answer back to its
 * ChinaRegionDetector. onPreExecute reports the start. After the network call, onResult or onError
 * caches the outcome on the detector and tells the listener. Both of them then clear the
 * detector's running flag, so a later check can start a new task.
 */
package org.quadarix.gnotes.account;

import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.sync.client.HttpSyncClient;
import org.quadarix.gnotes.task.BackgroundTask;

final class ChinaDetectTask extends BackgroundTask {
    final ChinaRegionDetector detector;
    private ChinaDetectListener listener;

    ChinaDetectTask(ChinaRegionDetector detector) {
        this.detector = detector;
    }

    @Override
    protected final void onResult(Object result) {
        Boolean inChina = (Boolean) result;
        this.detector.inChina = inChina;
        if (!(this.listener == null || isDone())) {
            // A null answer is cached as null but reported as false, so the next checkRegion asks
            // the server again.
            this.listener.onResult(inChina == null ? false : inChina.booleanValue());
        }
        this.detector.running.set(false);
    }

    @Override
    protected final Object doInBackground() {
        return new HttpSyncClient().detectInChina();
    }

    public final void setListener(ChinaDetectListener l) {
        this.listener = l;
    }

    @Override
    protected final void onPreExecute() {
        if (this.listener != null && !isDone()) {
            this.listener.onStart();
        }
    }

    @Override
    protected final void onError(Throwable ex) {
        AppLog.error(ChinaRegionDetector.TAG, ex.getMessage(), ex);
        if (this.listener != null && !isDone()) {
            this.listener.onError();
        }
        this.detector.running.set(false);
    }
}
