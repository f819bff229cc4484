package org.quadarix.gnotes.lock;

/**
 * Extras of the older confirm screens.
 */
final class LockConstants {
  /** "unlock_folder_id" when the confirmation unlocks no folder (the app itself). */
  static final long DEFAULT_FOLDER_ID = -1L;
  static final long NO_UNLOCK_FOLDER = DEFAULT_FOLDER_ID;

  private LockConstants() {
  }
}
