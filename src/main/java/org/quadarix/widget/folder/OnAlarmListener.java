/*
 * Declares one callback method that is handed an Alarm instance.
 */
package org.quadarix.widget.folder;

interface OnAlarmListener {

  public void onAlarm(Alarm alarm);
}
