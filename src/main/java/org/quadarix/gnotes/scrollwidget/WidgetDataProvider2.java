/*
 * Widget data source with one extra abstract hook, setFolder. Because it is package-private, only
 * subclasses in this package can implement it to point the source at a widget id.
 */
package org.quadarix.gnotes.scrollwidget;

import android.content.Context;
import android.net.Uri;

public abstract class WidgetDataProvider2 extends WidgetDataSource {
    abstract void setFolder(int widgetId);

    public WidgetDataProvider2(Context context, Uri contentUri) {
        super(context, contentUri);
    }
}
