/*
 * Runs on the AutoScroller's handler after a KickTimerTask fires. It always notifies the owner
 * through onKickTimer, then runs the owner's kickCallback unless the task was cancelled in the
 * meantime.
 */
package org.quadarix.gnotes.scrollwidget;

import org.quadarix.gnotes.analytics.AppLog;

final class KickRunnable implements Runnable {
	final KickTimerTask task;

	private KickRunnable(KickTimerTask timerTask) {
		this.task = timerTask;
	}

	// The byte argument only selects this overload.
	KickRunnable(KickTimerTask timerTask, byte unused) {
		this(timerTask);
	}

	@Override
	public final void run() {
		this.task.owner.onKickTimer();
		if (!this.task.cancelled) {
			if (AppLog.debugEnabled)
				this.task.owner.log("Kicking callback");
			this.task.owner.kickCallback.run();
		}
	}
}
