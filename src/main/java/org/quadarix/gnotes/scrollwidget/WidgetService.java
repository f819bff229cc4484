/*
 * Reads the widget id from the intent, using INVALID_APPWIDGET_ID when it is missing, and returns
 * WidgetManager's object for that id. The cast throws if that object is not a RemoteViewsFactory.
 */
package org.quadarix.gnotes.scrollwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Serves the rows of a list widget: the factory is the widget's loader kept by WidgetManager.
 */
public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        return (RemoteViewsFactory) WidgetManager.getInstance()
                .getOrCreateWidget(getApplicationContext(), widgetId);
    }
}
