/*
 * Keeps one ScrollWidgetLoader per widget id in a static concurrent map behind a singleton, and
 * ties each loader's lifetime to that widget's entries in the GNotesScrollWidgetConfiguration
 * preferences. Updates reload existing loaders and create new ones only for configured ids.
 * removeWidgets releases loaders and clears their stored settings. The instance methods
 * synchronize on the singleton, while dump reads the map without that lock.
 */
package org.quadarix.gnotes.scrollwidget;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.AppLog;

public class WidgetManager {
    private static final String tag = WidgetManager.class.getSimpleName();
    /**
     * Because this is a ConcurrentHashMap, dump can iterate while the synchronized methods add
     * entries, without a ConcurrentModificationException.
     */
    private static final Map<Integer, ScrollWidgetLoader<? extends WidgetDataProvider2>> widgets = new ConcurrentHashMap<Integer, ScrollWidgetLoader<? extends WidgetDataProvider2>>();
    private static final WidgetManager instance = new WidgetManager();

    private WidgetManager() {
    }

    public static WidgetManager getInstance() {
        return instance;
    }

    public final synchronized void removeWidgets(int[] widgetIds) {
        for (int id : widgetIds) {
            ScrollWidgetLoader<? extends WidgetDataProvider2> widgetLoader = findWidget(id);
            // Ids with no loader are skipped entirely, so their stored preferences stay in place.
            if (widgetLoader == null) {
                continue;
            }
            widgetLoader.release();
            SharedPreferences prefs = GNotesApplication.getInstance()
                    .getSharedPreferences(
                            "GNotesScrollWidgetConfiguration", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Each widget's settings live under five keys suffixed with its id; for example,
            // widget 12 uses folderId_12 through style_12. apply writes the removals
            // asynchronously.
            editor.remove("folderId_" + id);
            editor.remove("userId_" + id);
            editor.remove("sort_by_" + id);
            editor.remove("theme_" + id);
            editor.remove("style_" + id);
            editor.apply();
        }
    }

    public final synchronized void updateWidgets(Context context, int[] widgetIds) {
        for (final int widgetId : widgetIds) {
            AppLog.debug(tag, "updateScrollWidgets: " + widgetId);
            ScrollWidgetLoader<? extends WidgetDataProvider2> widgetLoader = findWidget(widgetId);

            if (widgetLoader != null) {
                widgetLoader.reload();
            } else {
                SharedPreferences preferences = GNotesApplication
                        .getInstance().getSharedPreferences(
                                "GNotesScrollWidgetConfiguration",
                                Context.MODE_PRIVATE);
                // Only ids that already have a saved folderId_ key get a loader, so an update for
                // an unconfigured widget does nothing.
                if (preferences.contains("folderId_"
                        + widgetId)) {
                    getOrCreateWidget(context, widgetId);
                }
            }
        }
    }

    public final synchronized ScrollWidgetLoader<? extends WidgetDataProvider2> getOrCreateWidget(Context context,
            int widgetId) {
        ScrollWidgetLoader<? extends WidgetDataProvider2> widgetLoader = findWidget(widgetId);

        if (widgetLoader == null) {
            AppLog.debug(tag, "Create note widget; ID: " + widgetId);
            widgetLoader = new ScrollWidgetIntents(context, widgetId);
            widgets.put(widgetId, widgetLoader);
            // A new loader is refreshed directly, while an existing one goes through reload, which
            // stops the running query first.
            widgetLoader.refresh();
        } else {
            widgetLoader.reload();
        }
        return widgetLoader;
    }

    private static ScrollWidgetLoader<? extends WidgetDataProvider2> findWidget(int widgetId) {
        return widgets.get(widgetId);
    }

    public static void dump(PrintWriter writer) {
        int count = 0;
        ScrollWidgetLoader<?> loader;
        // The update clause prints the loader after the body, so each entry gives a "Widget #n"
        // line followed by its indented toString; an empty map prints nothing.
        for (Iterator<ScrollWidgetLoader<? extends WidgetDataProvider2>> it = widgets.values()
                .iterator(); it.hasNext(); writer.println("    "
                + loader.toString())) {
            loader = it.next();
            count++;
            writer.println("Widget #" + count);
        }
    }
}
