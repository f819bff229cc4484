/*
 * Estimates how many seconds of recording remain at a fixed byte rate, taking the smaller of the
 * free-storage limit and, if a file is configured, the file size limit, and records in status
 * which of the two is smaller. The sample time for each limit resets only when its measured value
 * changes, so between changes the estimate counts down by wall-clock seconds. Callers reset it,
 * optionally configure it, and must set the bit rate before estimating, since the rate is a
 * divisor.
 */
package org.quadarix.gnotes.media;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public final class StorageSpaceMonitor {

    private long freeSampleTime;
    private long freeBytes;

    private long fileSampleTime;
    private long fileSize;
    private long maxFileSize;
    private int bytesPerSecond;

    // 1 = file size is the limit, 2 = free storage is the limit
    private int status = 0;

    private File file;

    public final void configure(File file, long fileSize) {
        this.file = file;
        this.maxFileSize = fileSize;
    }

    public final void reset() {
        this.status = 0;
        this.freeSampleTime = -1;
        this.fileSampleTime = -1;
    }

    public final long estimateRemainingSeconds() {

        long currentTime = System.currentTimeMillis();
        long remainSeconds;

        StatFs fs = new StatFs(Environment.getExternalStorageDirectory()
                .getAbsolutePath());

        // This counts blocks, not bytes; multiplying by blockSize below converts it to bytes, and
        // a negative result is clamped to zero.
        long freeSpace = (fs.getAvailableBlocks() - 32);

        long blockSize = fs.getBlockSize();
        // Make sure it's not negative
        long newFreeBytes = freeSpace > 0 ? freeSpace : 0;

        if (freeSampleTime == -1 || newFreeBytes != freeBytes) {
            freeSampleTime = currentTime;
            freeBytes = newFreeBytes;
        }

        // E.g. 1000 free blocks of 4096 bytes at 20480 bytes per second give 200 seconds, minus
        // the seconds since that sample.
        remainSeconds = (freeBytes * blockSize) / bytesPerSecond
                - (currentTime - freeSampleTime) / 1000;

        if (file == null) {
            status = 2;
            return remainSeconds;

        } else {
            file = new File(file.getAbsolutePath());
            long newFileSize = file.length();

            if (fileSampleTime == -1 || newFileSize != fileSize) {
                fileSampleTime = currentTime;
                fileSize = newFileSize;
            }

            // E.g. a 5242880-byte limit with 2621440 bytes written at 20480 bytes per second gives
            // 128, minus the seconds since the sample, minus 1.
            long fStatus = (maxFileSize - fileSize) / bytesPerSecond
                    - (currentTime - fileSampleTime) / 1000 - 1;

            status = (remainSeconds < fStatus) ? 2 : 1;

            return Math.min(remainSeconds, fStatus);

        }

    }

    public final int getStatus() {
        return status;
    }

    public final void setBitRate(int bitRate) {
        // Converts bits to bytes, e.g. 163840 bits per second gives 20480.
        this.bytesPerSecond = bitRate / 8;
    }

}
