/*
 * Shows a list of themes to pick from and paints this screen with the theme currently chosen.
 * onCreate puts the app's own built-in theme first, then each installed package whose name starts
 * with the plugin prefix and whose shared user id matches. It hands that list to a
 * BaseListAdapter, with ThemeAdapterCallback binding the rows and ThemeItemClickListener handling
 * taps. Painting goes through applyTheme, which takes the theme Resources from the application. If
 * the theme lacks a drawable, applyTheme falls back to the app's own resources and saves that
 * choice.
 */
package org.quadarix.gnotes;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.quadarix.activities.CommonActivity;
import org.quadarix.common.adapter.BaseListAdapter;
import org.quadarix.common.adapter.OptionBinder;

public class GNotesThemeSelectActivity extends CommonActivity {

	String tag = GNotesThemeSelectActivity.class.getSimpleName();
	private GNotesApplication app;
	private View titleBar;
	private ListView listView;
	ArrayList<ThemeItem> themes = new ArrayList<ThemeItem>();
	/**
	 * A plugin is listed only when its package name starts with this prefix and it also declares
	 * exactly this shared user id; either condition alone is not enough.
	 */
	private final String pluginPackagePrefix = "com.test.sharedemo.plug";
	private final String sharedUserId = "com.test.shareid.demo";

	/**
	 * Throws Resources.NotFoundException when the given resources lack either drawable, and
	 * applyTheme relies on that to detect a broken theme; the title bar may already be repainted
	 * when the list background then fails.
	 */
	private void applyThemeResources(Resources res) {
		titleBar.setBackgroundDrawable(res
				.getDrawable(R.drawable.title_bar_bg));

		listView.setBackgroundDrawable(res
				.getDrawable(R.drawable.gnotes_list_activity_background));
	}

	final void applyTheme() {

		Resources res = app.getThemeResources();
		try {
			applyThemeResources(res);
		} catch (Resources.NotFoundException ignored) {
			// Theme is broken. Revert to default theme.
			Toast.makeText(getApplicationContext(), R.string.theme_broken,
					Toast.LENGTH_LONG).show();
			// The fallback writes the built-in theme's name and package to preferences with a
			// synchronous commit, so the broken theme is no longer stored as the selection.
			res = this.getResources();
			SharedPreferences.Editor ed = PreferenceManager
					.getDefaultSharedPreferences(this).edit();
			ed.putString("prefkey_theme",
					res.getString(R.string.theme_name));
			ed.putString("CurrentContext",
					"org.quadarix.gnotes");
			ed.commit();
			applyThemeResources(res);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gnotes_theme_select);
		// The cast requires the manifest's application class to be GNotesApplication.
		app = (GNotesApplication) getApplicationContext();

		titleBar = findViewById(R.id.list_title_bar);

		TextView titleBarLabel = (TextView) findViewById(R.id.title_bar_title);
		titleBarLabel.setText(R.string.theme_select_title);
		findViewById(R.id.title_bar_btn_add).setVisibility(View.GONE);
		
		listView = (ListView) findViewById(android.R.id.list);

		ThemeItem item = new ThemeItem(this);
		item.iconId = getResources().getDrawable(R.drawable.icon);
		item.text = getString(R.string.app_name);
		item.packageName = "org.quadarix.gnotes";
		themes.add(item);
		// Theme plugins are installed packages sharing the app's user id
		List<PackageInfo> packages = getPackageManager()
				.getInstalledPackages(0);
		for (PackageInfo packageInfo : packages) {
			if (packageInfo.packageName.startsWith(pluginPackagePrefix)
					&& sharedUserId.equals(packageInfo.sharedUserId)) {
				item = new ThemeItem(this);
				Drawable d = packageInfo.applicationInfo
						.loadIcon(getPackageManager());
				item.iconId = d;
				item.text = packageInfo.applicationInfo.loadLabel(
						getPackageManager()).toString();
				item.packageName = packageInfo.packageName;
				themes.add(item);
			}
		}

		listView.setAdapter(new BaseListAdapter<ThemeItem>(this, themes,
				R.layout.gnotes_theme_select_item, itemCallback));
		listView.setOnItemClickListener(new ThemeItemClickListener(this));
		
		// Must run after titleBar and listView are assigned, since applyThemeResources writes to
		// both.
		applyTheme();

	}

	 /**
	  * As a field initializer this runs during construction, before onCreate, so the adapter built
	  * there receives a non-null binder.
	  */
	 private OptionBinder itemCallback=new ThemeAdapterCallback(this);

}
