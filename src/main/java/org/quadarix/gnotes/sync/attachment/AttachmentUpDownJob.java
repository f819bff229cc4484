/*
 * Base for attachment transfer jobs queued by FileUpDownJobExecutor. Each job takes a generated
 * id, its creation time and a priority, and starts as PENDING. run sets RUNNING, calls the
 * subclass's syncFile, sets FINISHED and then hands the result to listeners. Last, it asks the
 * executor to drop the map entry under the attachment's sid. stop pulls the job from the pool,
 * sets STOPED and finishes with a null result. compareTo decides the order in which the executor's
 * priority queue releases waiting jobs.
 */
package org.quadarix.gnotes.sync.attachment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.quadarix.gnotes.sync.attachment.model.UpDownResponse;
import org.quadarix.gnotes.sync.attachment.model.UpDownSource;
import org.quadarix.gnotes.util.IdGenerator;

public abstract class AttachmentUpDownJob implements
        Comparable<AttachmentUpDownJob>, IUpDownJob {

    private String id;
    private JobStatus mStatus;
    private int progress = 0;// 进度
    private long mTimestamp = 0;
    private int mPriority = 0;
    private UpDownSource mUpDownSource;

    /**
     * Being a set, a listener registered twice is notified once, and the order of notification is
     * not defined.
     */
    private Set<JobListener> mListeners = new HashSet<JobListener>();

    public AttachmentUpDownJob(UpDownSource upDownSource, int priority) {
        mUpDownSource = upDownSource;
        id = IdGenerator.generate().toString();
        this.mTimestamp = System.currentTimeMillis();
        mStatus = JobStatus.PENDING;
        mPriority = priority;
    }

    public int getPriority() {
        return mPriority;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    private void setStatus(JobStatus status) {
        this.mStatus = status;
        publishStatus(status);
    }

    /**
     * Listeners are copied before iterating, so one may register or clear listeners inside its
     * callback without breaking this loop.
     */
    private void publishStatus(JobStatus status) {
        ArrayList<JobListener> listeners = new ArrayList<JobListener>(
                mListeners);
        for (JobListener listener : listeners) {
            listener.onStatusChanged(getJobId(), status);
        }
    }

    /**
     * Listeners see the result before the executor forgets the sid, so a listener calling findJob
     * still gets this job.
     */
    private void onFinish(UpDownResponse result) {
        ArrayList<JobListener> listeners = new ArrayList<JobListener>(
                mListeners);

        for (JobListener listener : listeners) {
            listener.onResult(getJobId(), result);
        }
        FileUpDownJobExecutor.finish(mUpDownSource.getAttachSid());
    }

    @Override
    public int compareTo(AttachmentUpDownJob o) {
        if (mPriority == o.getPriority()) {
            // Equal priorities fall back to creation time: timestamps 1000 and 1500 give -500, so
            // the older job runs first.
            return (int) (mTimestamp - o.getTimestamp());
        } else {
            // With different priorities the lower priority value sorts first.
            return Integer.compare(mPriority, o.getPriority());
        }
    }

    @Override
    public String getJobId() {
        return this.id;
    }

    @Override
    public int getProgress() {
        return this.progress;
    }

    @Override
    public JobStatus getStatus() {
        return this.mStatus;
    }

    protected abstract UpDownResponse syncFile(UpDownSource upDownSource);

    @Override
    public void stop() {
        // 实现取消功能
        FileUpDownJobExecutor.stopJob(this);
        // The status is published before onFinish, so listeners see STOPED and then onResult with
        // null.
        setStatus(JobStatus.STOPED);
        onFinish(null);
    }

    @Override
    public void setPriority(int priority) {
        // Refreshing the timestamp places the job behind others already at the same priority when
        // compared.
        this.mPriority = priority;
        mTimestamp = System.currentTimeMillis();
    }

    @Override
    public void registerJobListener(JobListener jobListener) {
        if (jobListener != null) {
            mListeners.add(jobListener);
        }
    }

    @Override
    public void removeAllRegisterJobListener() {
        mListeners.clear();
    }

    @Override
    public void run() {
        setStatus(JobStatus.RUNNING);

        // 用来记录本次操作是否有成功的结果
        UpDownResponse result = syncFile(mUpDownSource);

        setStatus(JobStatus.FINISHED);
        onFinish(result);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AttachmentUpDownJob{");
        builder.append("mStatus=").append(mStatus);
        builder.append(", mUpDownSource=").append(mUpDownSource);
        builder.append(", id='").append(id).append('\'');
        builder.append(", progress=").append(progress);
        builder.append(", mTimestamp=").append(mTimestamp);
        builder.append(", mPriority=").append(mPriority);
        builder.append('}');
        return builder.toString();
    }
}
