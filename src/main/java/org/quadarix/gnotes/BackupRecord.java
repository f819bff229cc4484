/*
 * Describes one backup on storage as shown in the backup list.
 */
package org.quadarix.gnotes;

public final class BackupRecord {
    final BackupActivity activity;
    String path;
	/**
	 * Stays zero until BackupSizeLoadTask measures the directory.
	 */
	long size;
	long count;
	long timestamp;
    String account;

	public BackupRecord(BackupActivity activity) {
        this.activity = activity;
	}

}
