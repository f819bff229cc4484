/*
 * Widget provider for the scrolling notes list. It logs lifecycle calls and hands updates and
 * deletions to the shared WidgetManager. A custom notes-updated broadcast refreshes every instance
 * of this widget.
 */
package org.quadarix.gnotes.scrollwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.quadarix.gnotes.analytics.AppLog;

public class AppWidgetScrollable extends AppWidgetProvider {
  private static final String TAG = AppWidgetScrollable.class.getSimpleName();

  @Override
  public void onEnabled(Context context) {
    AppLog.debug(TAG, "onEnabled");
    super.onEnabled(context);
  }

  @Override
  public void onDisabled(Context context) {
    AppLog.debug(TAG, "onDisabled");
    super.onDisabled(context);
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    AppLog.debug(TAG, "onUpdate");
    // If widgetIds are null, then update ALL the widgets corresponding to this provider
    if (appWidgetIds == null) {
      ComponentName componentName = new ComponentName(context, AppWidgetScrollable.class);
      appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
    }
    WidgetManager.getInstance().updateWidgets(context, appWidgetIds);
  }

  @Override
  public void onDeleted(Context context, int[] appWidgetIds) {
    AppLog.debug(TAG, "onDeleted");
    // Only the manager's bookkeeping is cleared here; the base provider's onDeleted is not called.
    WidgetManager.getInstance().removeWidgets(appWidgetIds);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    AppLog.debug(TAG, "onReceive = " + intent);
    // refresh all widgets when the notes have changed
    if ("org.quadarix.gnotes.action.NOTES_UPDATED".equals(intent.getAction())) {
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      // Passing null ids makes onUpdate fetch and refresh every placed instance.
      this.onUpdate(context, appWidgetManager, null);
    }
    // The base class still gets the intent so the standard widget actions reach the callbacks
    // above.
    super.onReceive(context, intent);
  }
}
