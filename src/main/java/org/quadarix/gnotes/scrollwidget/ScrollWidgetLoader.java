/*
 * Base loader that binds one widget id to a WidgetDataProvider2 and registers itself under id 0 as
 * that provider's load-complete listener, leaving onLoadComplete to subclasses. refresh hands the
 * widget id to the provider's setFolder. reload stops the provider's query first, and release only
 * stops the query.
 */
package org.quadarix.gnotes.scrollwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;

public abstract class ScrollWidgetLoader<T extends WidgetDataProvider2> implements Loader.OnLoadCompleteListener<Cursor> {
    protected final Context context;
    protected final AppWidgetManager appWidgetManager;
    protected final int widgetId;
    protected T provider;
    /**
     * Cursor for data.
     */
    protected TitledCursor cursor;

    public ScrollWidgetLoader(Context context, int widgetId, T provider) {
        this.context = context;
        appWidgetManager = AppWidgetManager.getInstance(this.context);
        this.widgetId = widgetId;
        this.provider = provider;
        // A null provider throws NullPointerException here, so the constructor needs a non-null
        // one.
        this.provider.registerListener(0, this);
    }

    /**
     * True only for a non-null cursor that has not been closed.
     */
    protected final boolean hasOpenCursor() {
        return this.cursor != null && !this.cursor.isClosed();
    }
    
    public void refresh() {
        this.provider.setFolder(widgetId);
    }
    
    public void reload() {
        this.provider.stopQuery();
        refresh();
    }

    public void release() {
        if (this.provider == null) {
            return;
        }
        this.provider.stopQuery();
    }
}
