package org.quadarix.gnotes.sync.attachment;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.sync.attachment.model.UpDownSource;

public class FileUpDownJobExecutor {
    /**
     * Created on first use by getInstance and shared by all static methods.
     */
    private static FileUpDownJobExecutor staticInstance;
    private final static int KEEP_ALIVE_TIME = 1;
    private static final int MAXIMUM_POOL_SIZE = 128;

    /**
     * 优先级队列，线程池
     */
    private final BlockingQueue<Runnable> mWorkQueue;
    private ThreadPoolExecutor mPoolExecutor;
    private final Map<String, IUpDownJob> mJobMap;

    /**
     * The pool starts with one core thread per processor and allows at most 128 threads, with a
     * one-second keep-alive. With an unbounded PriorityBlockingQueue, ThreadPoolExecutor adds
     * threads beyond the core only when the queue rejects a task, which this queue does not. Tasks
     * that wait are ordered by AttachmentUpDownJob.compareTo, so queued items must be comparable
     * jobs.
     */
    private FileUpDownJobExecutor() {
        mWorkQueue = new PriorityBlockingQueue<Runnable>();
        mJobMap = new ConcurrentHashMap<String, IUpDownJob>();

        int numberCores = Runtime.getRuntime().availableProcessors();

        mPoolExecutor = new ThreadPoolExecutor(numberCores, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_TIME, TimeUnit.SECONDS, mWorkQueue);
    }

    private static FileUpDownJobExecutor getInstance() {
        if (staticInstance == null) {
            staticInstance = new FileUpDownJobExecutor();
        }
        return staticInstance;
    }

    /**
     * Map keys are attachment sids, so the argument is matched against a sid, not against
     * getJobId.
     */
    public static IUpDownJob findJob(String jobId) {
        return getInstance().mJobMap.get(jobId);
    }

    /**
     * 下载任务入队，同一附件已有任务时返回该任务
     */
    public static IUpDownJob pushDownloadJob(Attachment2 attach,
                                             JobListener jobListener) {
        // An empty sid yields null. For a sid already in the map, the existing job is returned and
        // jobListener is not registered on it.
        IUpDownJob job = null;
        if (TextUtils.isEmpty(attach.sid)) {
            return job;
        } else if (getInstance().mJobMap.containsKey(attach.sid)) {
            job = getInstance().mJobMap.get(attach.sid);
        } else {
            job = new AttachmentDownloadJob(new UpDownSource(attach), 0);
            job.registerJobListener(jobListener);
            // The job is added to the map before execute, so finish always finds the entry to remove.
            getInstance().mJobMap.put(attach.sid, job);
            // If a core thread is free, execute starts the job at once; otherwise it waits in the
            // priority queue.
            getInstance().mPoolExecutor.execute(job);

            if (AppLog.debugEnabled) {
                AppLog.logSyncError("pushDownloadJob.JobSize ="
                        + getInstance().mPoolExecutor.getTaskCount() + " : "
                        + getInstance().mJobMap.size() + ", CompletedSize = "
                        + getInstance().mPoolExecutor.getCompletedTaskCount()
                        + ", job = " + job);
            }
        }
        return job;
    }

    public static IUpDownJob pushUploadJob(Attachment2 attach,
                                           JobListener jobListener) {
        IUpDownJob job = null;
        // Unlike downloads, uploads are queued even with an empty or null sid, but such jobs are
        // not kept in the map.
        if (!TextUtils.isEmpty(attach.sid) && getInstance().mJobMap.containsKey(attach.sid)) {
            // Both kinds of job share one map, so this may return a download job already running
            // for the same sid.
            job = getInstance().mJobMap.get(attach.sid);
        } else {
            job = new AttachmentUploadJob(new UpDownSource(attach), 0);
            job.registerJobListener(jobListener);
            if (!TextUtils.isEmpty(attach.sid)) {
                getInstance().mJobMap.put(attach.sid, job);
            }
            getInstance().mPoolExecutor.execute(job);

            if (AppLog.debugEnabled) {
                AppLog.logSyncError("pushUploadJob.JobSize ="
                        + getInstance().mPoolExecutor.getTaskCount() + " : "
                        + getInstance().mJobMap.size() + ", CompletedSize = "
                        + getInstance().mPoolExecutor.getCompletedTaskCount()
                        + ", job = " + job);
            }
        }

        return job;
    }

    /**
     * ThreadPoolExecutor.remove takes the job out only while it is still waiting in the queue; a
     * job already running carries on.
     */
    public static void stopJob(AttachmentUpDownJob upDownJob) {
        getInstance().mPoolExecutor.remove(upDownJob);
    }

    /**
     * Upload jobs with an empty sid were never stored, so there is nothing to remove for them.
     */
    public static void finish(String attachSid) {
        if (TextUtils.isEmpty(attachSid)) {
            return;
        }
        getInstance().mJobMap.remove(attachSid);
    }
}
