package org.quadarix.gnotes.sync.attachment;

/**
 * Lifecycle of a transfer job: PENDING at creation, then RUNNING, ending FINISHED or STOPED.
 */
public enum JobStatus {
    /**
     * 刚启动
     */
    PENDING,

    /**
     * 正在运行
     */
    RUNNING,

    /**
     * 完成
     */
    FINISHED,

    /**
     * 停止
     */
    STOPED;
}
