/*
 * Presents seven note-creation actions in a list inside a dialog-sized window. A chosen entry,
 * through the item click listener, leads to handleShortcutClick, which builds a launch intent for
 * that action and passes it to finishWithShortcut. When the activity was started with
 * CREATE_SHORTCUT, finishWithShortcut returns the name, icon and intent to the caller as a
 * shortcut; otherwise it returns RESULT_CANCELED. Every action except ADD_NEW must pass a
 * permission check first.
 */
package org.quadarix.gnotes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.quadarix.activities.BaseAcitivity;
import org.quadarix.common.adapter.BaseListAdapter;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.permission.Permission;
import org.quadarix.gnotes.permission.PermissionHelper;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.widget.SelectableAppCompatButton;
import org.quadarix.widget.folder.BtnActionObj;

public class GNotesShortcutsActivity extends BaseAcitivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme is set before super.onCreate so it applies to this window.
    setTheme(ThemeHelper.getDefaultThemeRes());
    super.onCreate(savedInstanceState);
    setupWindow();
    setContentView(R.layout.gnotes_shortcuts);

    ListView lv = (ListView) findViewById(android.R.id.list);
    // The list order is the display order. Each entry stores its action as an enum ordinal, which
    // handleShortcutClick maps back with valueOfOrdinal, so a new entry also needs a matching
    // switch case or it falls to the default.
    List<BtnActionObj> btnActionObjs = new ArrayList<BtnActionObj>();

    BtnActionObj btnActionObj0 = new BtnActionObj();
    btnActionObj0.titleBtnActionType = Constants.BtnActionType.ADD_NEW
        .ordinal();
    btnActionObj0.sourcesIconId = R.string.ic_svg_add_note;
    btnActionObj0.textId = R.string.widget_btn_addnew;
    btnActionObjs.add(btnActionObj0);

    BtnActionObj btnActionObj1 = new BtnActionObj();
    btnActionObj1.titleBtnActionType = Constants.BtnActionType.RECORDER
        .ordinal();
    btnActionObj1.sourcesIconId = R.string.ic_svg_recorder;
    btnActionObj1.textId = R.string.title_bar_recorder;
    btnActionObjs.add(btnActionObj1);

    BtnActionObj btnActionObj2 = new BtnActionObj();
    btnActionObj2.titleBtnActionType = Constants.BtnActionType.HANDWRITE
        .ordinal();
    btnActionObj2.sourcesIconId = R.string.ic_svg_handwriting;
    btnActionObj2.textId = R.string.title_bar_handwrite;
    btnActionObjs.add(btnActionObj2);

    BtnActionObj btnActionObj3 = new BtnActionObj();
    btnActionObj3.titleBtnActionType = Constants.BtnActionType.PHOTO
        .ordinal();
    btnActionObj3.sourcesIconId = R.string.ic_svg_photo;
    btnActionObj3.textId = R.string.title_bar_photo;
    btnActionObjs.add(btnActionObj3);

    BtnActionObj btnActionObj4 = new BtnActionObj();
    btnActionObj4.titleBtnActionType = Constants.BtnActionType.CAMERA.ordinal();
    btnActionObj4.sourcesIconId = R.string.ic_svg_camera_mini;
    btnActionObj4.textId = R.string.title_bar_camera;
    btnActionObjs.add(btnActionObj4);

    BtnActionObj btnActionObj5 = new BtnActionObj();
    btnActionObj5.titleBtnActionType = Constants.BtnActionType.PAINT.ordinal();
    btnActionObj5.sourcesIconId = R.string.ic_svg_graffiti;
    btnActionObj5.textId = R.string.title_bar_graffiti;
    btnActionObjs.add(btnActionObj5);

    BtnActionObj btnActionObj6 = new BtnActionObj();
    btnActionObj6.titleBtnActionType = Constants.BtnActionType.ATTACH
        .ordinal();
    btnActionObj6.sourcesIconId = R.string.ic_svg_file;
    btnActionObj6.textId = R.string.title_bar_attach;
    btnActionObjs.add(btnActionObj6);

    // The binder fills each list_item_widget_toolbar_config row from a BtnActionObj.
    ShortcutItemBinder adapter0 = new ShortcutItemBinder(this);
    BaseListAdapter<BtnActionObj> adapter = new BaseListAdapter<BtnActionObj>(
        this, btnActionObjs, R.layout.list_item_widget_toolbar_config,
        adapter0);
    lv.setAdapter(adapter);

    lv.setOnItemClickListener(new ShortcutItemClickListener(this, adapter));

    SelectableAppCompatButton cancel = (SelectableAppCompatButton) findViewById(android.R.id.button1);
    // The layout may not contain button1, so the cancel button is set up only when it exists.
    if (cancel != null) {
      cancel.setVisibility(View.VISIBLE);
      cancel.setText(R.string.cancel);
      cancel.setOnClickListener(new ShortcutsFinishListener(this));
    }

    DisplayMetrics outMetrics = CommonUtils.getDisplayMetrics2(this);
    int screenWidth = outMetrics.widthPixels;
    int screenHeight = outMetrics.heightPixels;
    WindowManager.LayoutParams params = getWindow().getAttributes();
    // Sizing by the shorter and longer screen sides gives the same window in either orientation.
    // On a 1080x1920 screen, the width is (int) 1004.4 = 1004 and the height is (int) 1689.6 =
    // 1689.
    params.width = (int) (Math.min(screenWidth, screenHeight) * 0.93);
    params.height = (int) (Math.max(screenWidth, screenHeight) * 0.88);
    getWindow().setAttributes(params);
  }

  final void finishWithShortcut(final int iconRes, final String name,
      final Intent intent) {
    // Only a CREATE_SHORTCUT launch returns a shortcut. Any other action ends with
    // RESULT_CANCELED.
    if (getIntent().getAction().equals("android.intent.action.CREATE_SHORTCUT")) {
      Intent shortcut = new Intent();
      shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
      shortcut.putExtra("duplicate", false);
      shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
          Intent.ShortcutIconResource.fromContext(GNotesShortcutsActivity.this,
              iconRes));

      // NEW_TASK lets the shortcut start the activity from outside the app. CLEAR_TOP removes
      // activities above an existing instance of the target.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
          | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
      setResult(RESULT_OK, shortcut);

    }
    else {
      setResult(RESULT_CANCELED);
    }
    finish();
    // The analytics event is sent in both result cases, after finish is requested.
    GoogleAnalyticsHelper.sendEvent("widget", "add", "icon_1x1");
  }

  // Builds the launch intent for the clicked entry and returns it as a shortcut
  static void handleShortcutClick(GNotesShortcutsActivity activity, int position,
      BaseListAdapter adapter) {
    // If the position has no item, nothing happens and the activity stays open.
    BtnActionObj item = (BtnActionObj) adapter.getItem(position);
    if (item != null) {
      // ADD_NEW, RECORDER, ATTACH and the default case use this detail intent with action INSERT.
      // The "custom:" data followed by the action ordinal selects the mode.
      Intent intent = new Intent(activity, GNotesDetailActivity.class);
      intent.setAction("android.intent.action.INSERT");
      String name = activity.getString(item.textId);
      switch (Constants.BtnActionType.valueOfOrdinal(item.titleBtnActionType)) {
        case ADD_NEW: {
          intent.setData(Uri.parse("custom:" + Constants.BtnActionType.ADD_NEW.ordinal()));
          activity.finishWithShortcut(R.drawable.shortcuts_add, name, intent);
          break;
        }
        case RECORDER: {
          intent.setData(Uri.parse("custom:" + Constants.BtnActionType.RECORDER.ordinal()));
          // If the permission check returns false, no result is set and the activity stays open.
          if (PermissionHelper.checkPermissions(activity, Permission.RECORD_AUDIO,
              Permission.READ_EXTERNAL_STORAGE)) {
            activity.finishWithShortcut(R.drawable.shortcuts_recoder, name, intent);
          }
          break;
        }
        case PAINT: {
          // PAINT and HANDWRITE open the paint activity without an action. Their data carries a
          // FileType value instead of an action ordinal.
          Intent paintIntent = new Intent(activity, GNotesPaintActivity.class);
          paintIntent.setData(Uri.parse("custom:" + Constants.FileType.PAINT.value()));
          if (PermissionHelper.checkPermissions(activity, Permission.READ_EXTERNAL_STORAGE)) {
            activity.finishWithShortcut(R.drawable.shortcuts_paint, name, paintIntent);
          }
          break;
        }
        case HANDWRITE: {
          Intent paintIntent = new Intent(activity, GNotesPaintActivity.class);
          paintIntent.setData(Uri.parse("custom:" + Constants.FileType.HAND_WRITE.value()));
          if (PermissionHelper.checkPermissions(activity, Permission.READ_EXTERNAL_STORAGE)) {
            activity.finishWithShortcut(R.drawable.shortcuts_handwrite, name, paintIntent);
          }
          break;
        }
        case PHOTO: {
          // PHOTO and CAMERA go through the widget activity, with the action ordinal as data.
          Intent widgetIntent = new Intent(activity, GNotesAppWidgetActivity.class);
          widgetIntent.setData(Uri.parse("custom:" + Constants.BtnActionType.PHOTO.ordinal()));
          if (PermissionHelper.checkPermissions(activity, Permission.READ_EXTERNAL_STORAGE)) {
            activity.finishWithShortcut(R.drawable.shortcuts_photo, name, widgetIntent);
          }
          break;
        }
        case CAMERA: {
          Intent widgetIntent = new Intent(activity, GNotesAppWidgetActivity.class);
          widgetIntent.setData(Uri.parse("custom:" + Constants.BtnActionType.CAMERA.ordinal()));
          if (PermissionHelper.checkPermissions(activity, Permission.READ_EXTERNAL_STORAGE)) {
            activity.finishWithShortcut(R.drawable.shortcuts_camera, name, widgetIntent);
          }
          break;
        }
        case ATTACH: {
          intent.setData(Uri.parse("custom:" + Constants.BtnActionType.ATTACH.ordinal()));
          if (PermissionHelper.checkPermissions(activity, Permission.READ_EXTERNAL_STORAGE)) {
            activity.finishWithShortcut(R.drawable.shortcuts_attach, name, intent);
          }
          break;
        }
        default:
          // Any other ordinal gets the launcher icon and the INSERT intent with no data set.
          activity.finishWithShortcut(R.mipmap.ic_launcher, name, intent);
          break;
      }
    }
  }

}
