package org.quadarix.gnotes;

final class ReminderReleaseRunnable implements Runnable {
	ReminderReleaseRunnable(GNotesReminderActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Skips the release when there is no wake lock, so the sound is released only together
		// with the wake lock.
		if (owner.wakeLock != null) {
			owner.wakeLock.release();
			GNotesReminderActivity.releaseReminderSound(owner);
		}
	}

	final GNotesReminderActivity owner;
}
