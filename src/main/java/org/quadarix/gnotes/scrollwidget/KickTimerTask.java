/*
 * Timer task whose run only posts a KickRunnable to the owner's handler, so the kick work runs on
 * the handler's thread.
 */
package org.quadarix.gnotes.scrollwidget;

import java.util.TimerTask;

final class KickTimerTask extends TimerTask {
	final AutoScroller owner;
	boolean cancelled;

	private KickTimerTask(final AutoScroller owner) {
		this.owner = owner;
	}

	// The byte argument only selects this overload.
	KickTimerTask(final AutoScroller owner, byte unused) {
		this(owner);
	}

	@Override
	public final void run() {
		this.owner.handler.post(new KickRunnable(this, (byte)0));
	}

	@Override
	public final boolean cancel() {
		// Set before the base cancel so that a KickRunnable already posted sees the flag and skips
		// the callback.
		this.cancelled = true;
		return super.cancel();
	}
}
