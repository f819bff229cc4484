/*
 * Configuration screen shown when a scroll widget is placed. It reads the widget id, presets a
 * cancelled result, and hosts the config fragment. When the toolbar's done icon is tapped, it
 * saves the chosen style to preferences, registers the widget with WidgetManager and returns
 * success.
 */
package org.quadarix.gnotes.scrollwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.quadarix.activities.CommonActivity;
import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.scrollwidget.style.WidgetStyle;
import org.quadarix.gnotes.util.ThemeHelper;

public class GNotesScrollWidgetConfiguration extends CommonActivity {
  int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
  ScrollWidgetConfigFragment configFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme is applied before super.onCreate and setContentView so the inflated layout and
    // toolbar pick it up.
    ThemeHelper.applyTheme(GNotesScrollWidgetConfiguration.this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.widget_preferences);

    // When the inherited needsDbUpdate flag is set, the launch intent is parked on the application
    // and the screen closes before any result or fragment is set up.
    if (needsDbUpdate) {
      app.setPendingIntent(getIntent());
      finish();
      return;
    }

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
          AppWidgetManager.INVALID_APPWIDGET_ID);
      Intent resultValue = new Intent();
      resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
      // The result is preset to cancelled, so leaving by back or any other path tells the widget
      // host not to add the widget.
      setResult(RESULT_CANCELED, resultValue);
    }

    // Missing extras or an absent id leaves the id invalid, and the activity closes immediately.
    if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
      finish();
    } else {
      configFragment = ScrollWidgetConfigFragment.newInstance(appWidgetId);
      getFragmentManager().beginTransaction()
          .replace(R.id.main_layout, configFragment).commit();

      Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
      toolbar.setNavigationIcon(ThemeHelper.getDoneIcon(GNotesScrollWidgetConfiguration.this));
      toolbar.setTitle(R.string.gnotes_widget_config_title);
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The fragment returns the style the user picked, and its fields feed the preference
          // writes below.
          WidgetStyle widgetStyle = configFragment.saveConfig();
          GNotesApplication application = GNotesApplication.getInstance();

          SharedPreferences prefs = application.getSharedPreferences(
              "GNotesScrollWidgetConfiguration", Context.MODE_PRIVATE);
          SharedPreferences.Editor prefsEditor = prefs.edit();
          // Every value is keyed by a prefix plus the style's getThemeId() value in the private
          // preferences file. apply() writes them asynchronously.
          prefsEditor.putLong("userId_" + widgetStyle.getThemeId(),
              widgetStyle.getUserId());
          prefsEditor.putLong("folderId_" + widgetStyle.getThemeId(),
              widgetStyle.getFolderId());
          prefsEditor
              .putInt("theme_" + widgetStyle.getThemeId(),
                  widgetStyle.getSortOrder());
          prefsEditor
              .putInt("sort_by_" + widgetStyle.getThemeId(),
                  widgetStyle.getViewMode());
          prefsEditor.putInt("style_" + widgetStyle.getThemeId(),
              widgetStyle.getFontSize());
          prefsEditor.apply();
          // The widget is registered under the id read in onCreate before the OK result is
          // returned.
          WidgetManager.getInstance().getOrCreateWidget(app, appWidgetId);
          Intent resultValue = new Intent();
          resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
          // Returning OK with the same widget id tells the host to keep the widget.
          setResult(RESULT_OK, resultValue);
          finish();

          // finish() only schedules closing, so this analytics event is still sent.
          GoogleAnalyticsHelper.sendEvent("widget", "add", "list_3x3");
        }
      });
    }
  }
}
