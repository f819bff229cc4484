/*
 * Keeps one shared "in China" decision for the whole process. The answer comes from the locale, a
 * cached server answer, or a ChinaDetectTask. Callers hear the result through the listener they
 * pass to checkRegion, either straight away or when the task finishes.
 */
package org.quadarix.gnotes.account;

import java.util.concurrent.atomic.AtomicBoolean;

import org.quadarix.gnotes.util.SystemUtils;

public class ChinaRegionDetector {
    static final String TAG = ChinaRegionDetector.class.getSimpleName();
    AtomicBoolean running = new AtomicBoolean(false);
    private ChinaDetectTask task;
    Boolean inChina = null;
    private static ChinaRegionDetector instance;

    public static ChinaRegionDetector getInstance() {
        if (instance == null) {
            instance = new ChinaRegionDetector();
        }
        return instance;
    }

    public final void checkRegion(ChinaDetectListener l) {
        // A Chinese locale counts as in China without asking the server; a known answer is reused
        if (SystemUtils.isChineseLocale()) {
            l.onResult(true);
        } else if (this.inChina != null) {
            l.onResult(this.inChina.booleanValue());
        } else if (this.task == null || !this.running.get()) {
            this.running.set(true);
            this.task = new ChinaDetectTask(this);
            this.task.setListener(l);
            this.task.execute();
        } else {
            this.task.setListener(l);
        }
    }

    public final void cancel() {
        if (this.task != null) {
            this.task.cancel();
        }
    }
}
