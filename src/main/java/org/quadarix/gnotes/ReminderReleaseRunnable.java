package org.quadarix.gnotes;

final class ReminderReleaseRunnable implements Runnable {
	ReminderReleaseRunnable(GNotesReminderActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Skips the release when there is no wake lock, so the sound is released only together
		// with the wake lock. The lock is dropped so onDestroy does not release it a second time.
		if (owner.wakeLock != null) {
			owner.wakeLock.release();
			owner.wakeLock = null;
			owner.stopSound();
		}
	}

	final GNotesReminderActivity owner;
}
