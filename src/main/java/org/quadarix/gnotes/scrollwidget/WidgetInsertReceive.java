/*
 * Turns the widget's add-note broadcast into a launch of the note detail screen in insert mode,
 * but only when storage is available.
 */
package org.quadarix.gnotes.scrollwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.quadarix.gnotes.GNotesDetailActivity;
import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.helper.StorageChecker;

public class WidgetInsertReceive extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    if ("org.quadarix.gnotes.action.WIDGET_INSERT".equals(intent.getAction())) {
      StorageChecker checker = new StorageChecker();
      if (!checker.checkStorageAvailable(context)) {
        return;
      }
      // The incoming intent is reused, so its extras, such as the note list identifier added when
      // the broadcast was built, reach the detail activity.
      intent.setClass(context, GNotesDetailActivity.class);
      intent.setAction(Intent.ACTION_INSERT);
      // The list-specific data URI is replaced with a custom URI carrying the ADD_NEW ordinal.
      intent.setData(Uri.parse("custom:"
          + Constants.BtnActionType.ADD_NEW.ordinal()));
      // NEW_TASK is needed because the activity is started from a receiver context rather than an
      // activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("widget_insert", true);
      context.startActivity(intent);
    }
  }
}
