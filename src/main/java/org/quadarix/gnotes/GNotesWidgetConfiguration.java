/*
 * Configures the toolbar widget: the user orders action buttons in a draggable list, and the first
 * four button rows in list order become the widget's buttons. onCreate reads any saved order from
 * the default shared preferences, builds the seven possible buttons and gives the list from
 * refreshItems, with two label rows, to the adapter. saveButtonOrder writes the first four
 * ordinals under widget_config_list_<id>, and updateWidgetAndFinish redraws the widget and returns
 * RESULT_OK. The drag callback and the confirm and cancel listeners are each given this activity.
 */
package org.quadarix.gnotes;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.quadarix.activities.BaseAcitivity;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.widget.HoverItemTouchHelper;
import org.quadarix.widget.SelectableAppCompatButton;

public class GNotesWidgetConfiguration extends BaseAcitivity {

    /**
     * Stays 0 when the launching intent has no extras; 0 equals INVALID_APPWIDGET_ID, and onCreate
     * then finishes.
     */
    int appWidgetId = 0;

    ToolbarAdapter adapter;

    /**
     * Every button that can be offered, keyed by action; insertion order fixes the order of the
     * unselected buttons in refreshItems.
     */
    private LinkedHashMap<Constants.BtnActionType, ToolbarItem> buttonItems = new LinkedHashMap<>();
    /**
     * Saved order of the selected actions, filled by loadConfig from the stored string or from
     * four defaults.
     */
    private List<Constants.BtnActionType> buttonOrder = new ArrayList<>();

    SharedPreferences prefs;

    /**
     * Attached to the list view in onCreate through touchHelper.
     */
    private HoverItemTouchHelper.Callback dragCallback = new ToolbarTouchCallback(this);
    HoverItemTouchHelper touchHelper;

    // Stores the ordinals of up to four selected buttons as a comma separated list.
    static void saveButtonOrder(GNotesWidgetConfiguration configuration) {
        // Builds comma separated ordinals of the first four NORMAL items in adapter order. Label
        // rows add no ordinal but can still add a comma once a button has been counted. Example:
        // rows label, A, B, C, D, label store the ordinals of A to D and stop before the second
        // label. Rows label, A, label, B give "a,,b", and loadConfig skips the empty token.
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (ToolbarItem item : configuration.adapter.getItems()) {
            if (count != 0) {
                builder.append(",");
            }
            if (item.itemType == ToolbarItemType.NORMAL) {
                builder.append(item.actionType.ordinal());
                count++;
            }
            // Stops right after the fourth counted button, so at most four are stored and no comma
            // follows the fourth.
            if (count >= 4) {
                break;
            }
        }
        // One key per widget id in the default shared preferences; loadConfig reads the same key
        // back.
        configuration.prefs.edit().putString("widget_config_list_" + configuration.appWidgetId, builder.toString()).apply();
    }

    /**
     * Redraws the toolbar widget and replaces the cancelled result with RESULT_OK before closing;
     * the btn_3x1 analytics event is sent after finish.
     */
    static void updateWidgetAndFinish(GNotesWidgetConfiguration configuration) {
        GNotesAppWidgetProvider.updateWidget(configuration, AppWidgetManager.getInstance(configuration), configuration.appWidgetId);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, configuration.appWidgetId);
        configuration.setResult(RESULT_OK, resultValue);
        configuration.finish();
        GoogleAnalyticsHelper.sendEvent("widget", "add", "btn_3x1");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the inflated dialog uses it.
        setTheme(ThemeHelper.getDefaultThemeRes());
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.dialog_toolbar_widget_config);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Cancelled until confirmed, so backing out leaves a newly placed widget unconfigured
            // and the host removes it.
            setResult(RESULT_CANCELED, resultValue);
        }
        if (this.appWidgetId == 0) {
            finish();
        }
        RecyclerView listView = (RecyclerView) findViewById(android.R.id.list);
        // The adapter and drag helper are created only when the layout has the list view.
        if (listView != null) {
            this.adapter = new ToolbarAdapter(this);
            adapter.setHasStableIds(true);
            listView.setAdapter(adapter);
            listView.setLayoutManager(new LinearLayoutManager(this));
            // Fixed size tells RecyclerView that item changes do not resize the list view itself,
            // so it can skip a full layout pass.
            listView.setHasFixedSize(true);

            touchHelper = new HoverItemTouchHelper(dragCallback);
            touchHelper.attachToRecyclerView(listView);
        }

        SelectableAppCompatButton btnConfirm = (SelectableAppCompatButton) findViewById(android.R.id.button1);
        if (btnConfirm != null) {
            btnConfirm.setVisibility(View.VISIBLE);
            btnConfirm.setText(R.string.ok);
            btnConfirm.setOnClickListener(new WidgetConfigClickListener(this));
        }
        SelectableAppCompatButton btnCancel = (SelectableAppCompatButton) findViewById(android.R.id.button2);
        if (btnCancel != null) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(R.string.cancel);
            btnCancel.setOnClickListener(new WidgetFinishClickListener(this));
        }

        DisplayMetrics metrics = CommonUtils.getDisplayMetrics2(this);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 93% of the shorter screen side; a 720x1280 screen gives (int)(720 * 0.93) = 669 px.
        params.width = (int) (Math.min(width, height) * 0.93);
        getWindow().setAttributes(params);

        // loadConfig must run after appWidgetId is read, because the stored key includes the id.
        loadConfig();
        // loadConfig fills only buttonOrder, so buttonItems is still empty on creation and
        // receives the seven buttons here.
        if (buttonItems.isEmpty()) {
            ToolbarItem item1 = new ToolbarItem();
            item1.actionType = Constants.BtnActionType.ADD_NEW;
            item1.iconRes = R.string.ic_svg_add_note;
            item1.titleRes = R.string.widget_btn_addnew;
            buttonItems.put(item1.actionType, item1);

            ToolbarItem item2 = new ToolbarItem();
            item2.actionType = Constants.BtnActionType.RECORDER;
            item2.iconRes = R.string.ic_svg_recorder;
            item2.titleRes = R.string.title_bar_recorder;
            buttonItems.put(item2.actionType, item2);

            ToolbarItem item3 = new ToolbarItem();
            item3.actionType = Constants.BtnActionType.HANDWRITE;
            item3.iconRes = R.string.ic_svg_handwriting;
            item3.titleRes = R.string.title_bar_handwrite;
            buttonItems.put(item3.actionType, item3);

            ToolbarItem item4 = new ToolbarItem();
            item4.actionType = Constants.BtnActionType.PHOTO;
            item4.iconRes = R.string.ic_svg_photo;
            item4.titleRes = R.string.title_bar_photo;
            buttonItems.put(item4.actionType, item4);

            ToolbarItem item5 = new ToolbarItem();
            item5.actionType = Constants.BtnActionType.CAMERA;
            item5.iconRes = R.string.ic_svg_camera_mini;
            item5.titleRes = R.string.title_bar_camera;
            buttonItems.put(item5.actionType, item5);

            ToolbarItem item6 = new ToolbarItem();
            item6.actionType = Constants.BtnActionType.PAINT;
            item6.iconRes = R.string.ic_svg_graffiti;
            item6.titleRes = R.string.title_bar_graffiti;
            buttonItems.put(item6.actionType, item6);

            ToolbarItem item7 = new ToolbarItem();
            item7.actionType = Constants.BtnActionType.ATTACH;
            item7.iconRes = R.string.ic_svg_file;
            item7.titleRes = R.string.title_bar_attach;
            buttonItems.put(item7.actionType, item7);
        }
        refreshItems();
    }

    /**
     * Builds the adapter rows: the saved order first, then each remaining button in buttonItems
     * order, then a selected label at index 0 and an other label at index 5. With the default
     * order this gives label, ADD_NEW, RECORDER, HANDWRITE, CAMERA, label, PHOTO, PAINT, ATTACH.
     */
    private void refreshItems() {
        List<ToolbarItem> list = new ArrayList<>();
        for (Constants.BtnActionType orderKey : buttonOrder) {
            list.add(buttonItems.get(orderKey));
        }
        for (ToolbarItem item : buttonItems.values()) {
            // contains keeps a button already placed by the saved order from appearing a second
            // time.
            if (!list.contains(item)) {
                list.add(item);
            }
        }
        //已选按钮
        ToolbarItem labelSelected = new ToolbarItem();
        labelSelected.titleRes = R.string.current_selected;
        labelSelected.itemType = ToolbarItemType.LABEL;
        list.add(0, labelSelected);
        //其他按钮
        labelSelected = new ToolbarItem();
        labelSelected.titleRes = R.string.other;
        labelSelected.itemType = ToolbarItemType.LABEL;
        // Index 5 comes right after the first label and four button rows; the list always holds at
        // least the seven buttons, so the index exists.
        list.add(5, labelSelected);
        adapter.setItems(list);
    }

    /**
     * An empty or missing value gives the defaults ADD_NEW, RECORDER, HANDWRITE and CAMERA.
     * Otherwise each non-empty token is an enum ordinal that valueOfOrdinal turns back into its
     * action.
     */
    private void loadConfig() {
        String itemStr = prefs.getString("widget_config_list_" + appWidgetId, "");
        if (TextUtils.isEmpty(itemStr)) {
            buttonOrder.add(Constants.BtnActionType.ADD_NEW);
            buttonOrder.add(Constants.BtnActionType.RECORDER);
            buttonOrder.add(Constants.BtnActionType.HANDWRITE);
            buttonOrder.add(Constants.BtnActionType.CAMERA);
        } else {
            for (String itemOrder : itemStr.split(",")) {
                if (!TextUtils.isEmpty(itemOrder)) {
                    buttonOrder.add(Constants.BtnActionType.valueOfOrdinal(Integer.valueOf(itemOrder)));
                }
            }
        }
    }

    // Checks whether the recorder button is among the first entries of the list.
    static boolean hasRecorderSelected(GNotesWidgetConfiguration configuration) {
        boolean found = false;
        int index = 0;
        for (ToolbarItem item : configuration.adapter.getItems()) {
            if (item.actionType == Constants.BtnActionType.RECORDER) {
                found = true;
                break;
            }
            // The check runs before the counter grows, so rows 0 to 4 are examined: the label row
            // plus the four rows after it, which in the list from refreshItems are the selected
            // buttons.
            if (index >= 4) {
                break;
            }
            index++;
        }
        return found;
    }
}
