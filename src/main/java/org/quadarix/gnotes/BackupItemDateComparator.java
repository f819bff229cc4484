/*
 * Orders backup records newest first.
 */
package org.quadarix.gnotes;

import java.util.Comparator;

final class BackupItemDateComparator implements Comparator {
    final BackupActivity activity;

    BackupItemDateComparator(BackupActivity activity) {
        this.activity = activity;
    }

    public int compare(Object arg0, Object arg1) {
        BackupRecord item0 = (BackupRecord) arg0;
        BackupRecord item1 = (BackupRecord) arg1;
        // Larger timestamps sort earlier: with 1000 and 2000, 1000 - 2000 < 0 gives 1, so the 2000
        // record comes first.
        return (item0.timestamp - item1.timestamp == 0) ? 0 :((item0.timestamp - item1.timestamp < 0) ? 1 : -1);
    }

}
