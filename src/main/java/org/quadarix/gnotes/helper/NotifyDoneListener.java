/*
 * Single hook called by ReminderBarClickListener when the reminder bar is tapped.
 */
package org.quadarix.gnotes.helper;

public interface NotifyDoneListener {

    void notifyDone();
}
