/*
 * Settings screen for one scroll widget. It reads the widget's stored WidgetStyle, shows pickers
 * for theme, folder, sort order and display style, and writes the picked values back into that
 * same object. The widget id travels in the fragment arguments from newInstance to
 * onActivityCreated. Android calls onCreate, onCreateView and onActivityCreated in that order, so
 * activity and rootView exist before the pickers are built. saveConfig works only after
 * onActivityCreated has set config and the pickers. FolderOptions caches the folder choices in
 * folderNames and folderIds.
 */
package org.quadarix.gnotes.scrollwidget;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.scrollwidget.style.WidgetStyle;
import org.quadarix.gnotes.scrollwidget.picker.ConfigItemView;
import org.quadarix.gnotes.scrollwidget.util.WidgetConfigLoader;
import org.quadarix.gnotes.service.FolderManager;
import org.quadarix.gnotes.util.TextHelper;

public final class ScrollWidgetConfigFragment extends Fragment {

	private Activity activity;
	private View rootView;
	private ConfigItemView<Long> folderOption;
	private ConfigItemView<Integer> sortOption;
	private ConfigItemView<Integer> styleOption;
	private ConfigItemView<Integer> themeOption;
	private WidgetStyle config;
	private FolderManager folderManager;

	public static ScrollWidgetConfigFragment newInstance(int widgetId) {
		ScrollWidgetConfigFragment f = new ScrollWidgetConfigFragment();
		Bundle args = new Bundle();

		// This key must match the one read in onActivityCreated.
		args.putInt("key_widget_id", widgetId);
		f.setArguments(args);

		return f;
	}

	public ScrollWidgetConfigFragment() {
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		folderManager = new FolderManager();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.scroll_widget_preferences_layout,
				container, false);
		return rootView;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle arg = getArguments();
		int appWidgetId = arg.getInt("key_widget_id");
		config = WidgetConfigLoader.loadConfig(appWidgetId);

		// The theme choice is kept in the style's sort order field, which is also the field
		// saveConfig writes the theme picker's value to.
		themeOption = new ConfigItemView<Integer>(
				rootView.findViewById(R.id.widget_theme), getFragmentManager());
		themeOption.setContent(R.string.pref_title_theme, TextHelper
				.getStringArrayItem(activity, R.array.widget_theme_label,
						config.getSortOrder()), config.getSortOrder());
		themeOption.setProvider(new ThemeOptions(this));

		folderOption = new ConfigItemView<Long>(
				rootView.findViewById(R.id.widget_folder), getFragmentManager());

		long folderId = config.getFolderId();
		String folderName = "";
		long userId = config.getUserId();
		// Folder id 0 means all folders and has no folder lookup, so its label comes from
		// resources. A folder that cannot be found shows an empty name.
		if (folderId == 0) {
			folderName = getString(R.string.notesbooks_all_folder);
		} else {
			Folder2 folder = folderManager.getFolderByIds(folderId, userId);
			folderName = folder == null ? "" : folder.name;
		}
		folderOption.setContent(R.string.scroll_widget_config_title,
				folderName, config.getFolderId());
		folderOption.setProvider(new FolderOptions(this));

		sortOption = new ConfigItemView<Integer>(
				rootView.findViewById(R.id.widget_sort_by),
				getFragmentManager());
		// The sort choice is stored in the view mode field. The label index is one less than the
		// value, so view mode 1 shows the first prompt.
		sortOption.setContent(
				R.string.sort_by,
				TextHelper.getStringArrayItem(activity,
						R.array.sort_type_prompt, config.getViewMode() - 1),
				config.getViewMode());
		sortOption.setProvider(new SortOptions(this));

		styleOption = new ConfigItemView<Integer>(
				rootView.findViewById(R.id.widget_style),
				getFragmentManager());
		// Display style lives in the font size field. A value of 1 shows the title-only label, and
		// any other value shows the abstract label, matching StyleOptions.
		styleOption.setContent(
				R.string.widget_label_style,
				config.getFontSize() == 1 ? getString(R.string.show_title_only)
						: getString(R.string.show_abstract),
				config.getFontSize());
		styleOption.setProvider(new StyleOptions(this));
	}

	public final WidgetStyle saveConfig() {
		GNotesApplication application = GNotesApplication.getInstance();
		// Ties the widget to the account that is active at save time. The remote views factory
		// shows an error when the current account differs.
		config.setUserId(application.getAccountId());
		config.setFolderId(folderOption.getValue());
		config.setViewMode(sortOption.getValue());
		config.setSortOrder(themeOption.getValue());
		config.setFontSize(styleOption.getValue());
		return config;
	}

	/**
	 * Filled on first use by FolderOptions and kept index-aligned with folderIds. Both stay null
	 * until the folder picker first asks for them.
	 */
	String[] folderNames = null;
	Long[] folderIds = null;
}
