/*
 * Supplies the note cursor for one widget and pairs it with a header naming the widget's folder.
 * The constructor fixes the content URI by appending the widget id to WidgetDataProvider.ITEM_URI.
 * setFolder stores the id and restarts the query, and buildCursor reads that stored id to load the
 * widget's style and choose the header.
 */
package org.quadarix.gnotes.scrollwidget;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.scrollwidget.style.WidgetStyle;
import org.quadarix.gnotes.scrollwidget.util.WidgetConfigLoader;

public final class FolderDataProvider extends WidgetDataProvider2 {
    private final Context context;
    private int widgetId;

    @Override
    protected final Object buildCursor() {
        Cursor databaseAccessor = super.queryCursor();
        WidgetStyle widgetStyle = WidgetConfigLoader.loadConfig(this.widgetId);

        String header;
        // Ids 0 and -1 get fixed string headers; any other id is looked up under the application's
        // current account.
        if (widgetStyle.getFolderId() == 0) {
            header = this.context.getString(R.string.notesbooks_all_folder);
        } else if (widgetStyle.getFolderId() == -1) {
            header = this.context.getString(R.string.other);
        } else {
            GNotesApplication application = (GNotesApplication) this.context.getApplicationContext();
            Folder2 folder = Folder2.findById(widgetStyle.getFolderId(), application.getAccountId(), application.getDatabase());
            header = (folder == null) ? null : folder.name;
        }

        Object adapter = (databaseAccessor == null) ? null : new TitledCursor(
                databaseAccessor, header);
        return adapter;
    }

    public FolderDataProvider(Context context, int widgetId) {
        this(context, WidgetDataProvider.ITEM_URI.buildUpon()
                .appendEncodedPath(Integer.toString(widgetId)).build());
    }

    private FolderDataProvider(Context context, Uri contentUri) {
        super(context, contentUri);

        this.context = context;
    }

    @Override
    final void setFolder(int widgetId) {
        // The id is stored before the query restarts because buildCursor reads it to load the
        // style.
        this.widgetId = widgetId;
        stopQuery();
        startQuery();
    }

}
