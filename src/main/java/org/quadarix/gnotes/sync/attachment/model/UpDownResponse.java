/*
 * Plain holder for the outcome of a transfer: attachment id, file size, local path and server
 * path. Each is set and read through its own accessor, and toString prints all four for logging.
 */
package org.quadarix.gnotes.sync.attachment.model;

public class UpDownResponse {
    private long attachId;
    private long fileSize;
    /**
     * 保存在本地的路径
     */
    private String localPath;
    /**
     * 上传完返回的在后台的路径
     */
    private String serverPath;

    public void setAttachId(long attachId) {
        this.attachId = attachId;
    }

    public long getAttachId() {
        return attachId;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public String getServerPath() {
        return serverPath;
    }

    /**
     * String fields are quoted in the output, and a null path prints as 'null'.
     */
    @Override
    public String toString() {
        return "UpDownResponse{" +
                "attachId=" + attachId +
                ", fileSize=" + fileSize +
                ", localPath='" + localPath + '\'' +
                ", serverPath='" + serverPath + '\'' +
                '}';
    }
}
