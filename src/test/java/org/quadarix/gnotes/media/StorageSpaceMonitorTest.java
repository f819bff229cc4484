/*
 * Checks how many seconds a recording may still run, and which limit decides it. A fake filesystem
 * stat is set up for external storage, and the monitor is given a bit rate and a file size limit
 * before it is reset. With ample storage the file limit applies; with few free blocks the storage
 * does.
 */
package org.quadarix.gnotes.media;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/** A voice memo's recording time is limited by the smaller of free storage and the file size limit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageSpaceMonitorTest {

    private StorageSpaceMonitor monitorFor(int availableBlocks) throws Exception {
        // 100000 blocks in total, with the given count both free and available; the test's block
        // arithmetic takes 4096 bytes per block.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, availableBlocks, availableBlocks);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "memo.amr");
        file.createNewFile();
        StorageSpaceMonitor monitor = new StorageSpaceMonitor();
        // 163840 bits per second divided by 8 is 20480 bytes per second.
        monitor.setBitRate(163840);            // 20480 bytes a second
        // 20480 × 10 = 204800 bytes, the size limit for a ten-second file.
        monitor.configure(file, 20480 * 10);   // room for 10 seconds
        monitor.reset();
        return monitor;
    }

    @Test
    public void fileSizeLimitsWhenStorageIsAmple() throws Exception {
        StorageSpaceMonitor monitor = monitorFor(50000);
        assertEquals(9, monitor.estimateRemainingSeconds());
        // Status 1 here and 2 in the other test tell apart a file-size limit and a storage limit.
        assertEquals(1, monitor.getStatus());
    }

    @Test
    public void freeStorageLimitsWhenItRunsOutFirst() throws Exception {
        StorageSpaceMonitor monitor = monitorFor(32 + 10);  // 32 blocks are held back; 10 of 4096 bytes left
        // 10 usable blocks × 4096 bytes = 40960 bytes, which at 20480 bytes a second is 2 seconds,
        // below the file limit.
        assertEquals(2, monitor.estimateRemainingSeconds());
        assertEquals(2, monitor.getStatus());
    }
}
