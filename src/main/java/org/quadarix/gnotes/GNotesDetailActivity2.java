/*
 * Shows and edits one note on small screens; on large screens it passes the launch intent to the
 * session helper and finishes at once. onCreate gets the note in one of two ways: from its saved
 * id when restoring, or from the launch intent for view, insert or share. It then builds the
 * action bar controller, detail panel, recorder and options menu around that note. A snapshot
 * taken at load (originalNote) is compared with the edited note on each pause, and only a change
 * is written, followed by a sync request and an update broadcast. Methods that open another
 * activity clear saveOnPause, so the pause they cause skips saving.
 */
package org.quadarix.gnotes;

import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;

import org.quadarix.activities.CommonActivity;
import org.quadarix.gnotes.actionbar.NoteDetailActionBarController;
import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.file.AttachmentOpener;
import org.quadarix.gnotes.imagebrowser.ExpandImageActivity;
import org.quadarix.gnotes.imageloader.ImageCacheParams;
import org.quadarix.gnotes.imageloader.ImageResizer;
import org.quadarix.gnotes.log.Analytics;
import org.quadarix.gnotes.log.Logger;
import org.quadarix.gnotes.manager.FolderManager;
import org.quadarix.gnotes.manager.NoteManager;
import org.quadarix.gnotes.media.RecordController;
import org.quadarix.gnotes.menu.OptionsMenuController;
import org.quadarix.gnotes.menu.OptionsMenuListener;
import org.quadarix.gnotes.model.Folder;
import org.quadarix.gnotes.model.Note;
import org.quadarix.gnotes.model.NoteAttachment;
import org.quadarix.gnotes.reminder.ReminderManager;
import org.quadarix.gnotes.sync.SyncService;
import org.quadarix.gnotes.sync.prompt.RecommendSyncPrompter;
import org.quadarix.gnotes.theme.ThemeManager;
import org.quadarix.gnotes.ui.PlaybackListener;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.gnotes.util.AppUtils;
import org.quadarix.gnotes.util.DisplayUtils;
import org.quadarix.widget.CheckCitrixNetworkDialog;
import org.quadarix.widget.GNotesDialog;

public class GNotesDetailActivity2 extends CommonActivity {
  static final String TAG = GNotesDetailActivity2.class.getSimpleName();

  /**
   * Static, so the display size is measured once by the first instance that needs it and then
   * shared; -1 means not yet measured.
   */
  private static int displayHeight = -1;
  private static int displayWidth = -1;

  /**
   * Starting values only; onCreate replaces minScreenSize with the smaller screen side and
   * contentHeight with 75% of it.
   */
  private int minScreenSize = 460;
  private int contentHeight = 344;

  GNotesApplication application;

  org.quadarix.gnotes.detail.NoteDetailPanel detailPanel;
  private ImageResizer imageLoader;
  private RecordController recordController;
  private OptionsMenuController optionsMenuController;

  /**
   * Filled lazily by getFolder or getCurrentFolder when still null; each uses a different default
   * folder.
   */
  private Folder currentFolder;
  Note note;
  /**
   * Baseline for saveIfChanged in onPause; refreshed after each save that found a change and after
   * saveNewNoteIfNeeded inserts the note.
   */
  private Note originalNote;

  private NoteDetailActionBarController actionBarController;
  private View shelterView;

  private Constants.StartDetailType startType = Constants.StartDetailType.NORMAL;
  /**
   * True only after createNewNote; passed to the detail panel when it is built.
   */
  private boolean isInsertMode = false;
  /**
   * Reset to true on every onResume, so clearing it before leaving for a picker or viewer skips
   * only the next pause's save.
   */
  private boolean saveOnPause = true;
  /**
   * Set only for a note item launched with the exclude-from-recents flag; makes finishNote notify
   * the session helper and mark the list for refresh.
   */
  private boolean needsCleanup = false;
  /**
   * Set together with widgetId when a widget opens an id that has no note; onPause then stores the
   * note's sid under "note_id_<widgetId>".
   */
  private boolean fromWidget = false;
  private int widgetId = -1;
  private NoteManager noteManager;

  private org.quadarix.gnotes.manager.FolderManager folderHelper;

  private Handler handler = new Handler();

  /**
   * Marks an onCreate that returned before the loader, recorder and panel were built, so onResume,
   * onPause and onDestroy return before touching them.
   */
  private boolean finishedEarly = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    application = (GNotesApplication) this.getApplication();
    noteManager = new NoteManager(application);
    folderHelper = new org.quadarix.gnotes.manager.FolderManager();
    ThemeHelper.applyTheme(this);

    this.setContentView(R.layout.detail_body2);

    // On large screens the session helper takes the intent and this activity closes immediately.
    if (isLargeScreen) {
      sessionHelper.handleIntent(this.getIntent());
      finishNote();
      finishedEarly = true;
      return;
    } else {
      // Landscape pad layout: the container is as wide as the shorter display side and centred;
      // for a 1280x800 display it is 800 px wide.
      if (getResources().getBoolean(R.bool.pad_land)) {
        if (displayHeight <= 0)
          displayHeight = getWindowManager().getDefaultDisplay()
              .getHeight();
        if (displayWidth <= 0)
          displayWidth = getWindowManager().getDefaultDisplay().getWidth();

        RelativeLayout.LayoutParams l =
            new RelativeLayout.LayoutParams(Math.min(displayHeight, displayWidth),
                ViewGroup.LayoutParams.FILL_PARENT);
        RelativeLayout container = (RelativeLayout) this.findViewById(R.id.detail_main_layout);
        l.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        container.setLayoutParams(l);
      } else {
        RelativeLayout.LayoutParams l =
            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout container = (RelativeLayout) this.findViewById(R.id.detail_main_layout);
        l.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        container.setLayoutParams(l);
      }
    }

    // Restoring: onSaveInstanceState stored the note id as "notesId" (-1 when there was no note).
    // The folder from "folderId" is replaced by the note's own folder once the note loads.
    if (savedInstanceState != null) {
      Logger.debug(TAG, "savedInstanceState");
      long noteId = savedInstanceState.getLong("notesId", -1);
      currentFolder =
          Folder.getFolder(savedInstanceState.getLong("folderId"),
              application.getAccountId(), defaultSortOrder);
      Logger.debug(TAG, "noteId: " + noteId);
      Note reviseNote = noteManager.getNote(noteId, application.getAccountId());

      if (reviseNote != null) {
        currentFolder =
            Folder.getFolder(reviseNote.folderId, application.getAccountId(), defaultSortOrder);
        this.note = reviseNote;
        originalNote = note.copy();
      } else {
        // note not found, finish the activity
        finishNote();
        finishedEarly = true;
        return;
      }
    } else {
      // Fresh start: the intent action chooses how the note is obtained. Any other action leaves
      // note null, and the check further down catches that.
      boolean parseIntentSucceeded = true;
      String action = this.getIntent().getAction();
      if (Intent.ACTION_VIEW.equals(action)) {
        parseIntentSucceeded = loadNoteFromIntent(this.getIntent());
        if (!parseIntentSucceeded) {
          Toast.makeText(this, R.string.detail_note_not_exist, Toast.LENGTH_SHORT).show();
          finishNote();
          finishedEarly = true;
          return;
        }
      } else if (Intent.ACTION_INSERT.equals(action)) {
        // The folder id extra defaults to -1 and goes straight to Folder.getFolder through
        // createNewNote.
        long folderId =
            this.getIntent().getLongExtra("folderId", -1);
        createNewNote(folderId);
      } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)
          || Intent.ACTION_SEND.equals(action)) {

        long folderId =
            this.getIntent().getLongExtra("folderId", -1);

        currentFolder =
            Folder.getFolder(folderId, application.getAccountId(), application
                .getDatabase());

        // A shared note is treated as an existing one (isInsertMode false). Clearing the
        // snapshot's title makes it differ from the built note whenever that note has a title.
        note =
            new org.quadarix.gnotes.actionbar.ShareNoteBuilder(this)
                .build(this.getIntent(), this.getFolder());
        isInsertMode = false;
        originalNote = note.copy();
        originalNote.title = "";
      }

      // Only for the note item MIME type with the exclude-from-recents flag: a missing note sends
      // the user to the list, while a found note turns on cleanup at close and cancels any
      // reminder keyed by its id, cast to int.
      if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0
          && "vnd.android.cursor.item/org.quadarix.gnotes.note".equals(this.getIntent().getType())) {
        if (note == null) {
          this.startActivity(new Intent(this, GNotesListActivity.class));
          Toast.makeText(this, R.string.detail_note_not_exist, Toast.LENGTH_SHORT)
              .show();
          finishNote();
          finishedEarly = true;
          return;
        } else {
          needsCleanup = true;
        }
        new ReminderManager(this);
        ReminderManager.cancel((int) note.id, this.getApplicationContext());
      }

      // Last guard for every fresh-start path that produced no note.
      if (note == null) {
        this.startActivity(new Intent(this, GNotesListActivity.class));
        Logger.warn(TAG, "Note does not exist in parseIntent");
        finishNote();
        finishedEarly = true;
        return;
      }
    }

    shelterView = findViewById(R.id.shelter);
    // Thumbnails get a cache named "thumbs_large" that may use 18% of the memory cache budget.
    ImageCacheParams thumbprep = new ImageCacheParams(this, "thumbs_large");
    thumbprep.setMemCacheSizePercent(0.18f);
    imageLoader = new ImageResizer(this, 0, 0);

    int sWidth = org.quadarix.gnotes.util.DisplayUtils.getScreenWidth(this);
    int sHeight = org.quadarix.gnotes.util.DisplayUtils.getScreenHeight(this);
    // Image bounds come from the shorter screen side. At 1080x1920 with 3x density, minScreenSize
    // is 1080 and contentHeight 810; subtracting 32 dp (96 px) gives 984x714.
    minScreenSize = (sWidth > sHeight) ? sHeight : sWidth;
    contentHeight = (int) Math.abs(minScreenSize * 0.75);
    int imageW = minScreenSize - DisplayUtils.dpToPx(this, 32);
    int imageH = contentHeight - DisplayUtils.dpToPx(this, 32);

    imageLoader.setImageSize(imageW, imageH);

    imageLoader.initialize();
    imageLoader.addImageCache(thumbprep);

    // Each action bar step has its own try block, so a failure is logged and reported with the
    // intent and null state for that step alone.
    try {
      actionBarController =
          new NoteDetailActionBarController(this, this.getSupportActionBar(),
              new NoteDetailActionsListener(this, (byte) 0));
    } catch (Exception e) {
      Analytics.reportException("new NoteDetailActionBarController3, Intent = " + this.getIntent());
      Logger.error(TAG,
          "new NoteDetailActionBarController3, Intent = " + this.getIntent());
    }

    try {
      actionBarController.setFolderId(note.folderId);
    } catch (Exception e) {
      Analytics.reportException("setNoteIdAndFolderId, reviseNote.isNull =  , intent = "
          + this.getIntent());
      Logger.error(TAG,
          "setNoteIdAndFolderId, reviseNote.isNull = " + (note == null)
              + " , intent = " + this.getIntent());
    }

    try {
      actionBarController.setFolderNameDisplay(note.folderName);
    } catch (Exception e) {
      Analytics.reportException("setFolderNameDisplay, reviseNote.isNull = " + (note == null)
          + " , intent = " + this.getIntent());
      Logger.error(TAG,
          "setFolderNameDisplay, reviseNote.isNull = " + (note == null)
              + " , intent = " + this.getIntent());
    }

    try {
      actionBarController.setShelter(shelterView);
    } catch (Exception e) {
      Analytics.reportException("setFolderNameDisplay, shelter.isNull = " + (shelterView == null)
          + " , intent = " + this.getIntent());
      Logger.error(TAG,
          "setFolderNameDisplay, shelter.isNull = " + (shelterView == null)
              + " , intent = " + this.getIntent());
    }
    actionBarController.initialize();

    // The panel and recorder both attach to the action bar's custom view, so they must be created
    // after the action bar controller.
    detailPanel =
        new org.quadarix.gnotes.detail.NoteDetailPanel(this, findViewById(R.id.detail_container_layout),
            actionBarController.getCustomView(), isInsertMode);
    recordController =
        new RecordController(this, actionBarController.getCustomView(),
            new RecordStatusListener(this));

    // Runs after detailPanel and actionBarController exist, because the start actions call into
    // both.
    startActionHandled = applyStartType();
    startType =
        Constants.StartDetailType.getType(this.getIntent().getIntExtra(
            "start_type_key",
            Constants.StartDetailType.NORMAL.value()));
    switch (startType) {
      default:
        break;
    }

    // menuCallback is an instance field initializer, so it is already set when onCreate runs.
    optionsMenuController = new OptionsMenuController(this, menuCallback);

    // mode menu
    optionsMenuController.setModeMenu(actionBarController.getModeMenu());
    optionsMenuController.initialize();

    optionsMenuController.setShelter(shelterView);

    panelListenerHost.setPlaybackListener(panelCallback);
  }

  /**
   * Returns true when an existing note loads or a widget launch gets a new note. It returns false
   * when the intent has no data, or when no note matches and the widget extra is absent. A data
   * URI whose last segment is not a number throws inside parseId; that is logged and treated as
   * not found.
   */
  private boolean loadNoteFromIntent(Intent intent) {
    Uri intentData = intent.getData();
    if (intentData != null) {
      Note reviseNote = null;
      try {
        long id = ContentUris.parseId(intentData);
        reviseNote = noteManager.getNote(id, application.getAccountId());
      } catch (Exception ex) {
        Logger.debug(TAG, ex.getMessage(), ex);
      }
      if (reviseNote == null) {
        if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
          // A widget pointing at a missing note gets a fresh note in the account's default folder
          // instead of an error.
          createNewNote(Folder.getDefaultFolderId(
              application.getAccountId(), application.getDatabase()));
          widgetId =
              intent
                  .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
          fromWidget = true;
          return true;
        } else {
          return false;
        }
      }
      currentFolder =
          Folder.getFolder(reviseNote.folderId,
              application.getAccountId(), application
              .getDatabase());
      this.note = reviseNote;
      // folderName is copied from the loaded folder before the snapshot, so it matches in the
      // comparison.
      this.note.folderName = getCurrentFolder().name;
      isInsertMode = false;
      originalNote = note.copy();
      return true;
    }
    return false;
  }

  /**
   * id 0 marks a note not yet in the database; onPause, saveNewNoteIfNeeded and the delete menu
   * all depend on that. The kind comes from the optional "notes_kind" extra.
   */
  private void createNewNote(long folderId) {
    Note reviseNote = new Note();
    reviseNote.id = 0;
    currentFolder =
        Folder.getFolder(folderId,
            application.getAccountId(), application
            .getDatabase());
    reviseNote.folderId = getFolder().id;
    reviseNote.folderName = getFolder().name;
    reviseNote.userId = application.getAccountId();
    reviseNote.title = "";
    if (this.getIntent().hasExtra("notes_kind")) {
      reviseNote.kind =
          Constants.Kind.getKind(this.getIntent().getStringExtra("notes_kind"));
    }
    this.note = reviseNote;
    isInsertMode = true;
    originalNote = note.copy();
  }

  /**
   * Returns whether a start action ran. Note items never carry one. For other intents the data's
   * scheme-specific part is parsed as an int, so "custom:1" gives 1, which starts recording in
   * edit mode. Missing or non-numeric data leaves 0, and nothing happens.
   */
  private boolean applyStartType() {
    if (TextUtils.equals(this.getIntent().getType(),
        "vnd.android.cursor.item/org.quadarix.gnotes.note")) {
      return false;
    }

    int type = 0;
    Uri intentData = this.getIntent().getData();
    if (intentData != null)
      try {
        type =
            Integer.parseInt(intentData.getSchemeSpecificPart());
      } catch (NumberFormatException e) {
      }

    switch (type) {
      case 1:
        Logger.debug(TAG, "launch...recording");
        startRecording();
        detailPanel.setEditMode(true);
        return true;
      case 7:
        detailPanel.setEditMode(true);
        return true;
      case 6:
        actionBarController.startCheckInput();
        return true;
      default:
        break;
    }
    return false;
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (finishedEarly)
      return;

    saveOnPause = true;

    // Lets the image loader resume work that onPause told it to abandon.
    imageLoader.setExitTasksEarly(false);
    detailPanel.onResume();

    recordController.onResume();

    // The first auto-save runs 10 seconds after resume.
    handler.postDelayed(autoSaveTask, 10000);
  }

  @Override
  protected void onPause() {
    super.onPause();

    if (finishedEarly)
      return;

    // Removed first so the auto-save cannot fire while the pause save runs.
    handler.removeCallbacks(autoSaveTask);

    imageLoader.setPauseWork(false);
    imageLoader.setExitTasksEarly(true);
    imageLoader.flushCache();

    recordController.onPause();

    detailPanel.onPause();

    boolean isNewNote = false;
    boolean changed = false;
    if (saveOnPause) {
      // Captured before saving, because the note's id is what decides between the two sync
      // requests below.
      isNewNote = note.id == 0;

      // Copies the panel's edits into note before the comparison; otherwise unsaved typing would
      // be missed.
      detailPanel.saveEdits();
      changed = noteManager.saveIfChanged(originalNote, note);
      if ( changed ) {
        originalNote = note.copy();
      }
      detailPanel.afterSave();

      Logger.debug(TAG, "onPause isNewNote = " + isNewNote + ", changed = " + changed);
    }

    // Runs even when saving was skipped, so the widget always stores the current sid.
    if (fromWidget && (widgetId != -1)) {

      GNotesSingleNotesWidgetConfiguration.savePreference(application,
          "note_id_" + widgetId, note.sid + "");

    }

    // Sync, broadcast and the sync prompt happen only when saveIfChanged reported a write.
    if (changed) {
      if (isNewNote) {
        SyncService.getInstance().startSync(2);
      } else {
        SyncService.getInstance().startSync(8);
      }
      application.sendNotesUpdatedBroadcast();
      RecommendSyncPrompter.getInstance().setUserChanged(sessionHelper.getUserId());
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Clears the flag, because the loader and recorder were never built for this instance.
    if (finishedEarly) {
      finishedEarly = false;
      return;
    }

    if (imageLoader != null)
      imageLoader.closeCache();
    if (recordController != null)
      recordController.release();
  }

  @Override
  public void onBackPressed() {
    // The panel, then the recorder, may consume back; the activity closes only if neither does.
    if (!detailPanel.handleBack() && !recordController.handleBack()) {
      super.onBackPressed();
    }
  }

  /**
   * Handle activity result
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent i) {
    if (!detailPanel.handleActivityResult(requestCode, resultCode, i)) {
      super.onActivityResult(requestCode, resultCode, i);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration config) {
    super.onConfigurationChanged(config);

    if (isLargeScreen) {
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    Logger.debug(TAG, "**************** onSaveInstanceState ***************");

    // -1 makes a later restore find no note and finish.
    long noteId = note == null ? -1 : note.id;

    outState.putLong("notesId", noteId);
    // getCurrentFolder supplies a default folder when none was loaded, so this never reads a null
    // folder.
    outState.putLong("folderId", getCurrentFolder().id);

    super.onSaveInstanceState(outState);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    boolean result = false;
    if (isLargeScreen) {
      result = super.dispatchTouchEvent(ev);
    } else {
      result = super.dispatchTouchEvent(ev);
    }

    return result;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Returning false suppresses the platform menu; menu items come from the options menu
    // controller instead.
    AppUtils.onCreateOptionsMenu();
    return false;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    if (!isLargeScreen) {
      MenuItem item = menu.findItem(R.id.checklist);
      // The item offers the opposite mode: a checklist note shows "plain text" and a plain note
      // shows "checklist". Theme type 1 picks dark icons and any other value picks light ones.
      if (detailPanel.isChecklist()) {
        item = item.setTitle(R.string.plain_text);
        int iconRes = 0;
        switch (ThemeManager.getInstance().getThemeType()) {
          case 1:
            iconRes = R.drawable.ic_menu_text_dark;
            break;
          default:
            iconRes = R.drawable.ic_menu_text_light;
            break;
        }

        item.setIcon(iconRes);
      } else {
        item = item.setTitle(R.string.checklist);
        int iconRes = 0;
        switch (ThemeManager.getInstance().getThemeType()) {
          case 1:
            iconRes = R.drawable.ic_menu_checklist_dark;
            break;
          default:
            iconRes = R.drawable.ic_menu_checklist_light;
            break;
        }

        item.setIcon(iconRes);
      }

    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.detail:
        GNotesDialog dlg = new GNotesDialog(this, ThemeHelper.getDefaultThemeRes());
        dlg.setTitle(R.string.detail_title);
        // A created or modified time of 0, as on an unsaved note, is shown as the current time.
        dlg.setMessage(String.format(
            getString(R.string.detail_msg),
            org.quadarix.gnotes.util.StringUtils.countWords(detailPanel.getContent()),
            org.quadarix.gnotes.util.DateFormatUtils.format(
                note.createdTime == 0 ? System.currentTimeMillis() : note.createdTime),
            org.quadarix.gnotes.util.DateFormatUtils.format(
                note.modifiedTime == 0 ? System.currentTimeMillis() : note.modifiedTime)));
        dlg.setPositiveButton(android.R.string.ok, null);
        dlg.show();
        Analytics.trackEvent("note", "menu", "detail");
        return true;
      case R.id.checklist:
        // Removing and reposting restarts the 10-second auto-save countdown after the toggle.
        handler.removeCallbacks(autoSaveTask);

        detailPanel.toggleChecklist();

        handler.postDelayed(autoSaveTask, 10000);

        return true;
      case R.id.send:
        sendNote(detailPanel.getContent(),
            NoteAttachment.getAttachments(note.sid,
                sessionHelper.getUserId(), defaultSortOrder));
        Analytics.trackEvent("note", "menu", "send");
        return true;
      case R.id.find:
        detailPanel.setEditMode(false);
        detailPanel.startFind("");
        Analytics.trackEvent("note", "menu", "find");
        return true;
      case R.id.reminder:
        detailPanel.setEditMode(false);
        if (org.quadarix.gnotes.util.CheckUtils.shouldShowDialog(application)) {
          CheckCitrixNetworkDialog dialog =
              new CheckCitrixNetworkDialog(this,
                  ThemeManager.getInstance().getThemeType() == 0);
          dialog.show();
        } else {
          openReminder();
        }
        Analytics.trackEvent("note", "reminder", "tap_menu");
        return true;
      case R.id.delete:
        // A note without a sid is closed with saving turned off, so nothing is written; otherwise
        // it is deleted by sid.
        if (TextUtils.isEmpty(note.sid)) {
          saveOnPause = false;
          finishNote();
        } else {
          deleteNote(note.sid);
        }
        Analytics.trackEvent("note", "menu", "delete");
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private OptionsMenuListener menuCallback = new MenuCallback(this);

  private PlaybackListener panelCallback = new PanelCallback(this);

  private Runnable autoSaveTask = new AutoSaveTask(this);

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the first back event is handled; repeats fall through. The action bar, then the panel,
    // may consume it before the note closes. Either way the event is consumed here.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      if (!actionBarController.onBackKey() && !detailPanel.handleBackKey()) {
        finishNote();
      }
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Leaving edit mode is checked before the controller gets the key, so it happens even when the
    // controller consumes it.
    if (optionsMenuController.shouldCloseEditor(keyCode, event)) {
      detailPanel.setEditMode(false);
    }

    if (optionsMenuController.onKeyUp(keyCode, event)) {
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  public final void pickContact() {
    saveOnPause = false;

    final Intent intent =
        new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    try {
      startActivityForResult(intent, 1017);
    } catch (Exception e) {
      Toast.makeText(this, R.string.contact_not_found, Toast.LENGTH_SHORT)
          .show();
    }
  }

  /**
   * The parameter is sent as "att_id". The note is inserted first so the paint screen gets the
   * note's sid and folder. The data is "custom:<type value>", and handwriting returns under a
   * different request code from other image types.
   */
  public final void editImage(long noteId, Constants.FileType type) {
    detailPanel.stopEditing();

    // If this is a new note, create the note first.
    saveNewNoteIfNeeded();

    final Intent i = new Intent(this, GNotesPaintActivity.class);
    i.putExtra("att_id", noteId);
    i.putExtra("notesId", note.sid);
    i.putExtra("folderId", note.folderId);

    StringBuilder sb = new StringBuilder();
    sb.append("custom").append(":").append(type.value());
    i.setData(Uri.parse(sb.toString()));
    if (type == Constants.FileType.HAND_WRITE) {
      this.startActivityForResult(i, 1020);
    } else {
      this.startActivityForResult(i, 1006);
    }
  }

  public final void expandImage(long id) {
    saveOnPause = false;
    Intent intent2 = new Intent(this, ExpandImageActivity.class);
    intent2.putExtra("file_id", id);
    // CLEAR_TOP reuses any existing viewer below this activity in the task instead of stacking
    // another.
    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivityForResult(intent2, 1014);
  }

  public final void pickPhoto() {
    detailPanel.stopEditing();
    saveOnPause = false;
    this.getString(R.string.get_photo);
    GetPhotoPopup getPhotoPop =
        new GetPhotoPopup(this);

    getPhotoPop.pickPhoto();
  }

  public final void takePhoto() {
    detailPanel.stopEditing();
    saveOnPause = false;
    this.getString(R.string.get_photo);
    GetPhotoPopup getPhotoPop =
        new GetPhotoPopup(this);

    getPhotoPop.takePhoto();
  }

  public final void playVideo(org.quadarix.gnotes.model.NoteAttachment noteAttDO) {
    // saveOnPause is cleared only after the file object is built, just before the player launches;
    // a failed launch shows a toast.
    try {
      Intent intent = new Intent();
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setAction(android.content.Intent.ACTION_VIEW);
      File file = new File(noteAttDO.path);
      saveOnPause = false;
      intent.setDataAndType(Uri.fromFile(file), "video/*");
      startActivity(intent);
    } catch (Exception e) {
      Toast.makeText(this, R.string.no_videoplayer, Toast.LENGTH_LONG).show();
    }

  }

  public final void openAttachment(org.quadarix.gnotes.model.NoteAttachment att) {
    File file = new File(att.path);
    try {
      Intent intent = new Intent();
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setAction(android.content.Intent.ACTION_VIEW);
      // The MIME type comes from the file name only. No type, or any failure while launching,
      // falls back to the chooser.
      String type = org.quadarix.gnotes.file.MimeTypeUtils.getMimeType(file.getName());
      if (TextUtils.isEmpty(type)) {
        AttachmentOpener.openWithChooser(this, file, att);
      } else {
        saveOnPause = false;
        intent.setDataAndType(Uri.fromFile(file), type);
        startActivity(intent);
      }
    } catch (Exception e) {
      Logger.debug(TAG, e.toString(), e);
      AttachmentOpener.openWithChooser(this, file, att);
    }

  }

  public final void pickAudio() {
    saveOnPause = false;
    final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("audio/*");
    startActivityForResult(intent, 1009);
  }

  public final void pickVideo() {
    saveOnPause = false;
    final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("video/*");
    startActivityForResult(intent, 1010);
  }

  public final void pickSketch() {
    saveOnPause = false;
    final Intent intent =
        new Intent(this, FileBrowserActivity.class);
    // 16 is the file action type passed to the browser for this pick.
    intent.putExtra("file_action_type", 16);
    startActivityForResult(intent, 1011);
  }

  public final void openReminder() {
    // A reminderTime of 0 means no reminder is set; the calendar gets that flag and the raw time.
    long ts = this.note.reminderTime;
    final Intent intent = new Intent(this, CalendarActivity.class);
    intent.putExtra("task_is_reminder", ts != 0);
    intent.putExtra("task_date", ts);
    startActivityForResult(intent, 1018);
  }

  /**
   * Inserts only an unsaved note (id 0), after committing the panel's content. The snapshot is
   * then refreshed, so the next pause compares against the inserted state.
   */
  public final void saveNewNoteIfNeeded() {
    if (this.note.id == 0) {
      detailPanel.commitContent();
      Note.insert(note, application.getDatabase());
      originalNote = note.copy();
    }
  }

  /**
   * A second start while recording only shows a toast. Otherwise the note is inserted first, so
   * the recording is tied to a real id rather than 0.
   */
  public final void startRecording() {
    if (isRecording()) {
      Toast.makeText(this, R.string.recording, Toast.LENGTH_SHORT).show();
    } else {
      detailPanel.stopEditing();

      // If this is a new note, create the note first.
      saveNewNoteIfNeeded();

      detailPanel.prepareRecording();
      recordController.startRecording(note.id);
    }
  }

  public final boolean isRecording() {
    return recordController != null && recordController.isRecording();
  }

  /**
   * Lasts only until the next onResume resets the flag.
   */
  public final void skipSaveOnPause() {
    this.saveOnPause = false;
  }

  public final Note getNote() {
    return this.note;
  }

  public final ImageResizer getImageLoader() {
    return imageLoader;
  }

  public final Constants.StartDetailType getStartType() {
    return startType;
  }

  /**
   * Falls back to a default folder built by FolderManager, not the account's default folder that
   * getFolder loads.
   */
  private Folder getCurrentFolder() {
    if (currentFolder == null)
      currentFolder = FolderManager.createDefaultFolder();
    return currentFolder;
  }

  public final Folder getFolder() {
    if (currentFolder == null)
      currentFolder = folderHelper.getDefaultFolder(application.getAccountId());
    return currentFolder;
  }

  public final void setFolder(Folder folder) {
    currentFolder = folder;
  }

  /**
   * CLEAR_TOP brings back an existing list activity instead of adding another, then this note
   * closes.
   */
  public final void openNoteList() {
    Intent intent = new Intent(this, GNotesListActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("sync_for_check", false);
    this.startActivity(intent);
    this.finishNote();
  }

  /**
   * Cleanup runs only on small screens for launches that set needsCleanup. The note manager is
   * released before finish, and a fade replaces the default transition.
   */
  public final void finishNote() {
    if (!isLargeScreen && needsCleanup) {
      sessionHelper.onNoteClosed();
      GNotesApplication.listNeedsRefresh = true;
    }
    noteManager.release();
    finish();

    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  public final void dismissOptionsMenu() {
    optionsMenuController.dismiss();
  }
}
