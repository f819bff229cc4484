package org.quadarix.gnotes.lock;

/**
 * What ConfirmLockPattern shows: the request to draw, a wrong pattern, or the lockout.
 */
enum LockState {
  NeedToUnlock,
  NeedToUnlockWrong,
  LockedOut
}
