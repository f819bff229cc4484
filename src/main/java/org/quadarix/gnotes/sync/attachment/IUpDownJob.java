package org.quadarix.gnotes.sync.attachment;

/**
 * Runnable transfer job exposing id, progress, status, stop, re-prioritisation and listener
 * registration.
 */
public interface IUpDownJob extends Runnable {
    String getJobId();

    int getProgress();

    JobStatus getStatus();

    void stop();

    void setPriority(int priority);

    void registerJobListener(JobListener jobListener);

    void removeAllRegisterJobListener();
}
