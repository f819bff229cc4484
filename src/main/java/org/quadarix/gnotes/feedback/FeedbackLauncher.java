/*
 * Starts the feedback flow by running a new FeedbackTask for the given activity.
 */
package org.quadarix.gnotes.feedback;

import android.app.Activity;

public final class FeedbackLauncher {
    
    public final void sendFeedback(final Activity context) {
        new FeedbackTask(context).execute();
    }
}
