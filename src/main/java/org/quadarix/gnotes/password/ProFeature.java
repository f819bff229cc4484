/*
 * Gated features, each mapped by ordinal to a short key; the keys array must stay in constant
 * order, e.g. BLOCK_ADS (ordinal 7) gives ads.
 */
package org.quadarix.gnotes.password;

public enum ProFeature {

  MULTI_THEME, LOCAL_BACKUP, FULL_SIZE_IMAGE_SYNC, APP_LOCK, FOLDER_LOCK, REMINDER, SYNC,
  BLOCK_ADS, AUTO_SYNC, NOTE_SYNC_TIPS, TAG;

  static String[] keys = new String[] {"theme", "backup", "full_image", "app_lock",
    "folder_lock", "reminder", "sync", "ads", "auto_sync", "sync_tips", "tags"};

  public static String getKey(ProFeature feature) {
    return keys[feature.ordinal()];
  }

}
