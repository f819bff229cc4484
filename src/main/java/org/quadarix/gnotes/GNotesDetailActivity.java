/*
 * Runs the note detail screen: onCreate builds the views, and a DetailPresenter loads, saves and
 * renders the note. Rendered data comes back through the DetailScreenView and DetailFieldView
 * callbacks such as setDetailData, setEditorSettings and setNoteId. The shouldSaveOnPause flag is
 * shared state: onResume sets it to true, and each action that hands control to another screen
 * (contact menu, camera, gallery, image viewer, tag editor, players) clears it, so the next
 * onPause passes false to saveAndSync. The finishing flag marks an activity that closed during
 * onCreate, and onResume, onPause and onDestroy then skip their work. Results from launched
 * screens return through onActivityResult, keyed by request code.
 */
package org.quadarix.gnotes;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.quadarix.activities.CommonActivity;
import org.quadarix.gnotes.actionbar.NoteDetailBar;
import org.quadarix.gnotes.actionbar.NoteDetailListener;
import org.quadarix.gnotes.adapter.viewBinder.detail.ChecklistItemOperations;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.ContactInfo;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.HandWriteImage;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.dialog.MoveToFolderListener;
import org.quadarix.gnotes.fileops.FileMaintenance;
import org.quadarix.gnotes.framework.model.detail.DetailModel;
import org.quadarix.gnotes.framework.drawing.DetailPresenter;
import org.quadarix.gnotes.framework.drawing.RecordingPresenter;
import org.quadarix.gnotes.framework.view.detail.DetailEditorCallback;
import org.quadarix.gnotes.framework.view.detail.DetailFieldView;
import org.quadarix.gnotes.framework.view.detail.DetailScreenView;
import org.quadarix.gnotes.framework.view.detail.NoteEditorCollectionView;
import org.quadarix.gnotes.helper.AttachCallback;
import org.quadarix.gnotes.helper.AttachDialogHelper;
import org.quadarix.gnotes.helper.ReminderView;
import org.quadarix.gnotes.helper.SearchAction;
import org.quadarix.gnotes.helper.SearchListener;
import org.quadarix.gnotes.helper.StorageChecker;
import org.quadarix.gnotes.helper.ToolbarAction;
import org.quadarix.gnotes.helper.ToolbarButton;
import org.quadarix.gnotes.helper.ToolbarController;
import org.quadarix.gnotes.imagebrowser.ExpandImageActivity;
import org.quadarix.gnotes.keyboard.KeyboardVisibilityListener;
import org.quadarix.gnotes.keyboard.SoftKeyboardWatcher;
import org.quadarix.gnotes.lock.AppLock;
import org.quadarix.gnotes.media.VoicePlayer;
import org.quadarix.gnotes.opener.FileOpener;
import org.quadarix.gnotes.opener.MimeTypes;
import org.quadarix.gnotes.permission.Permission;
import org.quadarix.gnotes.permission.PermissionHelper;
import org.quadarix.gnotes.reminder.ReminderHelper;
import org.quadarix.gnotes.send.ShareType;
import org.quadarix.gnotes.send.ShareTypeListener;
import org.quadarix.gnotes.contact.SpannableFormatter;
import org.quadarix.gnotes.util.AttachmentUtils;
import org.quadarix.gnotes.util.ImageUtils;
import org.quadarix.gnotes.util.SystemUtils;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.gnotes.prefs.AppPreferences;
import org.quadarix.widget.IconTextView;
import org.quadarix.widget.ListContainerLayout;

public class GNotesDetailActivity extends CommonActivity implements MoveToFolderListener, DetailScreenView, DetailFieldView, ShareTypeListener {

    /**
     * Log tag used by the error path of openAttachment when opening a generic file fails.
     */
    static final String TAG = GNotesDetailActivity.class.getSimpleName();

    /**
     * Kept static so the display size is measured once, on the first pad-landscape creation, and
     * reused by later instances; 0 means not yet measured.
     */
    private static int screenHeight = 0;
    private static int screenWidth = 0;

    /**
     * Passed to noteEditor.saveAndSync in onPause. onResume sets it back to true, so clearing it
     * suppresses only the save of the pause that follows.
     */
    boolean shouldSaveOnPause = true;
    /**
     * Set when onCreate itself calls finish, so the lifecycle methods do not touch views and
     * helpers that were never set up; onDestroy resets it.
     */
    private boolean finishing = false;

    private ListContainerLayout headerContainer;
    DetailPresenter noteEditor;
    AttachDialogHelper attachHelper;
    View autoLinkButton;
    View toolbarShadow;
    IconTextView autoLinkIcon;
    VoicePlayer voicePlayer;

    ToolbarController toolbarController;
    NoteDetailBar contentHelper;

    RecordingPresenter recordHelper;
    NoteEditorCollectionView noteCollectionView;

    private View detailMainLayout;

    private ReminderView reminderView;

    /**
     * Clears shouldSaveOnPause before showing the contact menu for the span's text at rect, so a
     * pause caused by that menu passes false to saveAndSync.
     */
    static void openSpan(GNotesDetailActivity activity, String text, Rect rect) {
        activity.shouldSaveOnPause = false;
        SpannableFormatter.getInstance().showContactMenu(activity, text, rect);
    }

    /**
     * Package-level static entry that lets the helper callbacks, which hold this activity, reach
     * the private setHeaderMode.
     */
    static void applyHeaderMode(GNotesDetailActivity activity, boolean openKeyboard) {
        activity.setHeaderMode(openKeyboard);
    }

    static void refreshNoteEditor(GNotesDetailActivity activity) {
        activity.noteEditor.refreshView();
    }

    // Skips saving on the next pause.
    static boolean disableSaveOnPause(GNotesDetailActivity activity) {
        activity.shouldSaveOnPause = false;
        return false;
    }

    /**
     * Gives the editor focus first, then chooses the target kind from noteEditor.isDirty(): TEXT
     * when it returns true, CHECKLIST otherwise. The analytics label records which switch was
     * made.
     */
    static void toggleNoteKind(GNotesDetailActivity activity) {
        activity.noteCollectionView.getEditorAdapter().requestEditorFocus();
        String label;
        if (activity.noteEditor.isDirty()) {
            activity.switchNoteKind(Constants.Kind.TEXT);
            label = "to_text";
        } else {
            activity.switchNoteKind(Constants.Kind.CHECKLIST);
            label = "to_checklist";
        }
        GoogleAnalyticsHelper.sendEvent("note", "menu", label);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the inflated
        // layout picks it up.
        ThemeHelper.initActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_detail_layout);

        // The presenters and attachHelper are created before the needsDbUpdate branch. finish() at
        // the end of onCreate reads noteEditor.hasReminderFlag(), so noteEditor must already exist
        // by then.
        noteEditor = new DetailPresenter(this);
        recordHelper = new RecordingPresenter(this);

        attachHelper = new AttachDialogHelper(this, fileActionListener);

        // In this branch the launch intent is parked with app.setPendingIntent and the activity
        // closes at once. finishing = true then makes onResume, onPause and onDestroy do nothing.
        if (needsDbUpdate) {
            app.setPendingIntent(getIntent());
            finish();
            finishing = true;
        } else {
            detailMainLayout = findViewById(R.id.detail_main_layout);
            headerContainer = (ListContainerLayout) findViewById(R.id.detail_container_layout);

            autoLinkButton = findViewById(R.id.auto_link_btn);
            autoLinkIcon = (IconTextView) findViewById(R.id.auto_link_icon);
            toolbarShadow = findViewById(R.id.toolbar_shadow);

            reminderView = new ReminderView(this,
                    new ReminderCheckCallback(this));

            View toolbarView = findViewById(R.id.detail_toolbar_layout);
            toolbarController = new ToolbarController(toolbarView, new DetailToolbarCallback(this));

            noteCollectionView = (NoteEditorCollectionView) findViewById(R.id.collection_view);
            // The collection view is only initialised when the layout provides it; its adapter
            // receives both the editor listener and the checklist listener.
            if (noteCollectionView != null) {
                noteCollectionView.init(this, editorListener);
                noteCollectionView.getEditorAdapter().setChecklistListener(collectionListener);
            }

            RelativeLayout.LayoutParams layoutParams;
            // On pad-landscape layouts the content column is as wide as the shorter display side
            // and centred. For example, a 1280x800 display gives an 800-pixel-wide column. Other
            // layouts wrap their content.
            if (getResources().getBoolean(R.bool.pad_land)) {
                // Because Math.min is taken, the cached height and width give the same column
                // width whichever orientation was measured first.
                if (screenHeight <= 0) {
                    screenHeight = getWindowManager().getDefaultDisplay().getHeight();
                }
                if (screenWidth <= 0) {
                    screenWidth = getWindowManager().getDefaultDisplay().getWidth();
                }
                layoutParams = new RelativeLayout.LayoutParams(Math.min(screenHeight, screenWidth),
                        RelativeLayout.LayoutParams.MATCH_PARENT);
            } else {
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
            }
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            detailMainLayout.setLayoutParams(layoutParams);

            // menuListener and toolbarListener are field initializers, so they were already built
            // when the instance was constructed and are non-null here.
            contentHelper = new NoteDetailBar(this, menuListener);
            contentHelper.setDetailModel(toolbarListener);

            // initNote receives the saved bundle. If it returns false the activity closes instead
            // of showing a note. Otherwise the launch intent is handled first, and its result is
            // stored in skipNextResume.
            boolean res = noteEditor.initNote(savedInstanceState);
            if (res) {
                skipNextResume = handleLaunchIntent(savedInstanceState);
                noteEditor.showNote();
            } else {
                finishing = true;
                finish();
            }
        }
    }

    final void stopVoicePlayer() {
        if (voicePlayer != null) {
            voicePlayer.stop();
        }
    }

    /**
     * Both branches set the kind before refreshView so that the redraw uses the new kind.
     * Switching to TEXT first discards pending changes and re-enables the paragraph button, which
     * CHECKLIST disables. Any other kind does nothing.
     */
    private void switchNoteKind(Constants.Kind kind) {
        switch (kind) {
            case CHECKLIST:
                toolbarController.setButtonEnabled(ToolbarButton.PARAGRAPH, false);
                noteEditor.setKind(kind);
                noteEditor.refreshView();
                break;
            case TEXT:
                noteEditor.discardPendingChanges();
                toolbarController.setButtonEnabled(ToolbarButton.PARAGRAPH, true);
                noteEditor.setKind(kind);
                noteEditor.refreshView();
                break;
        }
    }

    /**
     * Intents typed as a note item are skipped. For other intents, the data URI's scheme-specific
     * part is parsed as an integer and passed to BtnActionType.valueOfOrdinal. A missing or
     * non-numeric part throws NumberFormatException, which is swallowed and leaves NONE.
     */
    private boolean handleLaunchIntent(Bundle savedInstanceState) {
        boolean showKeyboard = false;

        if (!TextUtils.equals(getIntent().getType(), "vnd.android.cursor.item/org.quadarix.gnotes.note")) {
            Constants.BtnActionType btnType = Constants.BtnActionType.NONE;
            Uri uri = getIntent().getData();
            if (uri != null) {
                try {
                    btnType = Constants.BtnActionType.valueOfOrdinal(Integer.parseInt(uri
                            .getSchemeSpecificPart()));
                } catch (NumberFormatException e) {
                }
            }

            // Every type except NONE returns true. The one-shot action (start recording, open the
            // attach dialog, open the header) runs only when savedInstanceState is null, so a
            // recreated activity does not repeat it.
            switch (btnType) {
                case NONE:
                    break;
                case RECORDER:
                    if (savedInstanceState == null) {
                        startRecording();
                        setHeaderMode(true);
                    }
                    showKeyboard = true;
                    break;
                case ATTACH:
                    if (savedInstanceState == null) {
                        attachHelper.showAttachDialog();
                    }
                    showKeyboard = true;
                    break;
                case ADD_NEW:
                    if (savedInstanceState == null) {
                        setHeaderMode(true);
                    }
                    showKeyboard = true;
                    break;
            }
        }
        return showKeyboard;
    }

    /**
     * With true, the editing toolbar is shown unless a search is in progress, and the header is
     * collapsed. With false, the toolbar and the auto-link button are hidden. The flag is always
     * passed on to requestFocusIfNeeded.
     */
    private void setHeaderMode(boolean openKeyboard) {
        if (openKeyboard) {
            if (!contentHelper.isSearching()) {
                toolbarController.show();
            }
            headerContainer.closeHeader();
        } else {
            toolbarController.hide();
            autoLinkButton.setVisibility(View.GONE);
        }
        noteCollectionView.getEditorAdapter().requestFocusIfNeeded(openKeyboard);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!finishing) {
            // Re-arms saving on pause after any action that cleared it before leaving the screen.
            shouldSaveOnPause = true;

            recordHelper.resumeRecording();
            if (voicePlayer!=null){
                voicePlayer.resume();
            }
            noteEditor.refreshView();
            SoftKeyboardWatcher.attach(this, syncListener);
            // The screen always resumes in non-editing mode, with the toolbar hidden.
            setHeaderMode(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!finishing) {
            // Recording is paused before saveAndSync so that the second argument reflects the
            // state after the pause: true only when no recording remains active.
            contentHelper.handleBackPress();
            recordHelper.pauseRecording();
            noteEditor.saveAndSync(shouldSaveOnPause, !recordHelper.isRecordingActive());
            if (voicePlayer!=null){
                voicePlayer.pause();
            }
            // Detaches the same listener instance that onResume attached.
            SoftKeyboardWatcher.detach(this, syncListener);
        }
    }

    /**
     * Back is consumed in stages. The first press stops a running recording, the next leaves
     * checklist edit mode, and only then is the activity left. The slide-out animation is used
     * only when the note was opened from the list on a small screen.
     */
    @Override
    public void onBackPressed() {
        if (recordHelper.stopIfRunning()) {
            return;
        }
        if (noteCollectionView.getEditorAdapter().clearEditMode()) {
            return;
        }

        super.onBackPressed();
        if (noteEditor.isFromList() && !SystemUtils.isLargeScreen(this)) {
            overridePendingTransition(0, R.anim.slide_out_right);
        }
    }

    @Override
    protected void onDestroy() {
        // Release is skipped for an activity that finished in onCreate. The flag is then reset for
        // the superclass teardown.
        if (!finishing) {
            recordHelper.releaseRecording();

            noteEditor.closeHelper();

            SpannableFormatter.getInstance().clear();
        }

        finishing = false;

        super.onDestroy();
    }

    /**
     * Initialised at construction, before onCreate, so the AttachDialogHelper built there receives
     * a non-null listener.
     */
    private AttachCallback fileActionListener = new DetailFileCallback(this);

    private SearchListener toolbarListener = new DetailSearchCallback(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // attachHelper gets the first chance at the result. If it declines, the request code
        // decides. resOk tracks whether the result was handled, and only unhandled results reach
        // super. For example, code 1019 with RESULT_CANCELED sets resOk to false and is forwarded,
        // while code 1005 with null data stays handled.
        boolean resOk = false;
        if (attachHelper != null) {
            resOk = attachHelper.handleActivityResult(requestCode, data);
        }
        if (!resOk) {
            resOk = true;

            switch (requestCode) {
                case 1004: {
                    // Whether the camera photo was stored is decided by the return value of
                    // savePhotoFromCamera; the toast and the refresh follow only when it returns
                    // true.
                    if (noteEditor.savePhotoFromCamera()) {
                        Toast toast = Toast.makeText(this, R.string.add_attach_camera_success,
                                Toast.LENGTH_SHORT);
                        toast.show();
                        noteEditor.refreshNote();
                    }
                }
                break;
                case 1005: {
                    // An empty or missing picked URI is treated as unhandled. A valid one is
                    // decoded through ImageUtils, and PhotoAddedCallback receives the outcome.
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri == null || TextUtils.isEmpty(uri.toString())) {
                            resOk = false;
                        } else {
                            ImageUtils.getPhotoFromUri(this, uri, new PhotoAddedCallback(this));
                        }
                    }
                }
                break;
                case 1017: {
                    if (data != null) {
                        // A contact URI that ContactInfo.fromUri cannot resolve yields null, and a
                        // toast is shown instead of inserting the contact.
                        ContactInfo contactInfo = ContactInfo.fromUri(this, data.getData());
                        if (contactInfo != null) {
                            noteCollectionView.getEditorAdapter().dispatchEditorEvent(ToolbarAction.ADD_CONTACT,
                                    contactInfo);
                        } else {
                            Toast toast = Toast.makeText(this, R.string.contact_not_exist,
                                    Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                }
                break;
                case 1019: {
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        String path = data.getStringExtra("file_browser_return");
                        String srcPath = data.getStringExtra("file_save_as_srcpath");
                        // Copies the attachment at srcPath to the chosen path only when both
                        // extras are non-empty; FileMaintenance.create() is called before the
                        // copy.
                        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(srcPath)) {
                            FileMaintenance.create();
                            FileMaintenance.copyAttachment(srcPath, path);
                        }
                    } else {
                        resOk = false;
                    }
                }
                break;
                case 1015: {
                    // Only the first recognition match is used. When there is no match, an empty
                    // string is still dispatched to the editor.
                    String text = "";
                    if (data != null) {
                        ArrayList<String> matches = data
                                .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        if (matches != null && !matches.isEmpty()) {
                            text = matches.get(0);
                        }
                    }
                    noteCollectionView.getEditorAdapter().dispatchEditorEvent(ToolbarAction.ADD_VOICE_MSG, text);
                }
                break;
                case 1006:
                case 1014:
                case 1020: {
                    // Shared handler for screens that may change the note, including the image
                    // viewer (1014) and the tag editor (1020): on RESULT_OK the note is persisted
                    // and then reloaded.
                    if (resultCode == RESULT_OK) {
                        noteEditor.persistNote();
                        noteEditor.refreshNote();
                    }
                }
                break;
                default:
                    resOk = false;
                    break;

            }
            if (!resOk) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (needsDbUpdate) {
            return;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The same bundle is later passed to noteEditor.initNote in onCreate.
        noteEditor.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = true;
        // Only the first back event of a press, with repeat count 0, is handled here. A popup is
        // dismissed first, then edit mode is cleared, and super is asked only if neither applied.
        // The method returns false only when super declines.
        if (keyCode == KeyEvent.KEYCODE_BACK && (event.getRepeatCount() == 0)) {
            if (!contentHelper.dismissPopup()) {
                if (!noteCollectionView.getEditorAdapter().clearEditMode()) {
                    if (!super.onKeyDown(keyCode, event)) {
                        res = false;
                    }
                }
            }
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    public final void openCamera() {
        // Clears the save-on-pause flag because the picker moves the activity into the background.
        shouldSaveOnPause = false;
        new AttachmentPicker(this).launchCamera();
    }

    public final void openGallery() {
        shouldSaveOnPause = false;
        new AttachmentPicker(this).launchGallery();
    }

    /**
     * A second start while recording only shows a toast. Otherwise the editor is prepared, any
     * voice playback is stopped so the two do not overlap, and the note id is handed over as the
     * recording target.
     */
    final void startRecording() {
        if (recordHelper.isRecordingActive()) {
            Toast.makeText(this, R.string.recording, Toast.LENGTH_SHORT).show();
            return;
        }

        noteEditor.prepareEdit();

        stopVoicePlayer();

        long recordPath = noteEditor.getNoteId();
        recordHelper.startRecording(recordPath);
    }

    @Override
    public final Activity getActivity() {
        return this;
    }

    @Override
    public final AppCompatActivity getHostActivity() {
        return this;
    }

    @Override
    public final void setEditable(boolean editable) {
        contentHelper.setEditMode(editable);
    }

    @Override
    public final void setRecordTime(String text) {
        contentHelper.setRecordTime(text);
    }

    @Override
    public void finish() {
        // When needsDbUpdate is set, noteEditor is not consulted. A note with a reminder flag
        // clears the app lock's note states and resets the locked-at time to 0 on close.
        if (!needsDbUpdate) {
            if (noteEditor.hasReminderFlag()) {
                AppLock.getInstance().clearNoteStates();
                AppPreferences.getInstance().setLockedAt(0L);
            }
        }
        super.finish();
    }

    @Override
    public final void refreshLayout() {
        noteEditor.refreshNote();
    }

    @Override
    public final void setDetailData(DetailModel detailModel) {
        // The toolbar's checklist state and the title are set from the model before the collection
        // view receives the data.
        contentHelper.updateChecklistItem(detailModel.createNoteInfo().kind);
        contentHelper.setTitleText(detailModel.getNoteList().getTitle());
        noteCollectionView.setData(detailModel);
    }

    @Override
    public final void setEditorSettings(final Note2 note) {
        if (note != null) {
            // A reminder opens the header. A non-empty folder name from the presenter is
            // dispatched to the editor adapter as a SearchAction.ADD.
            reminderView.bindReminder(note.reminderTime);
            if (ReminderHelper.hasReminder(note.reminderTime)) {
                headerContainer.openHeader();
            }
            String pendingText = noteEditor.getFolderName();
            if (!TextUtils.isEmpty(pendingText)) {
                noteCollectionView.getEditorAdapter().dispatchActionEvent(SearchAction.ADD, pendingText);
            }
        }
    }

    @Override
    public final void setNoteId(long noteId) {
        // The header opens when hasReminder is true for the id and closes for id 0. For any other
        // id it is left as it is.
        reminderView.bindReminder(noteId);
        if (ReminderHelper.hasReminder(noteId)) {
            headerContainer.openHeader();
        } else if (noteId == 0) {
            headerContainer.closeHeader();
        }
    }

    @Override
    public final void setSettings(Folder2 folder) {
        contentHelper.setTitleText(folder.name);
    }

    private DetailEditorCallback editorListener = new DetailViewCallbacks(this);
    private ChecklistItemOperations collectionListener = new AttachmentViewBinderListener(this);
    private NoteDetailListener menuListener = new DetailMenuCallback(this);
    private KeyboardVisibilityListener syncListener = new DetailSettingCallback(this);

    @Override
    public final void setImagePaths(final ArrayList<String> imagePaths) {
        // Opens the tag editor with the given list as the "note_ids" extra; result 1020 persists
        // and reloads the note in onActivityResult.
        shouldSaveOnPause = false;
        Intent intent = new Intent(this, NoteTagEditActivity.class);
        intent.putStringArrayListExtra("note_ids", imagePaths);
	    intent.putExtra("INTENT_FROM", "GNotesDetailActivity");
        startActivityForResult(intent, 1020);
    }

    @Override
    public final void onFolderSelected(Folder2 folder) {
        noteEditor.setFolder(folder);
    }

    @Override
    public final void onShareTypeSelected(ShareType shareType) {
        noteEditor.share(shareType);
        GoogleAnalyticsHelper.sendEvent("send", "detail", shareType.getTypeName());
    }

    static void openAttachment(GNotesDetailActivity activity, Attachment2 attachment, View view) {
        boolean openAsImage = true;
        // Checks run in order. An attachment still in transfer is downloaded instead of opened.
        // Missing external storage shows a toast. The storage check and the read permission must
        // both pass, and a missing permission is only logged.
        if (AttachmentUtils.isTransferStatus(attachment.upDownState)) {
            AttachmentUtils.downloadAttachment(activity, attachment, new AttachmentJobListener(activity, attachment));
        } else if (!SystemUtils.isExternalStorageAvailable()) {
            Toast.makeText(activity, R.string.insert_sd_card, Toast.LENGTH_SHORT).show();
        } else {
            new StorageChecker();
            if (StorageChecker.checkStorageAvailable(activity)) {
                if (!PermissionHelper.checkPermissions(activity, Permission.READ_EXTERNAL_STORAGE)) {
                    AppLog.error("Issue Detect", "No Permission, attachment = " + attachment);
                } else {
                    switch (attachment.fileType) {
                        case VOICE: {
                            String path = attachment.localPath;
                            // Voice attachments cannot be played while recording. One VoicePlayer
                            // is kept on the activity: it is created on first use, and otherwise
                            // its current playback is stopped before the new item starts.
                            if (activity.recordHelper.isRecordingActive()) {
                                Toast.makeText(activity, R.string.stop_record_first, Toast.LENGTH_SHORT).show();
                                break;
                            }
                            IconTextView playButton = (IconTextView) view.findViewById(R.id.play_btn);
                            SeekBar seekBar = (SeekBar) view.findViewById(R.id.play_seekbar);
                            View fileNameView = view.findViewById(R.id.file_name);
                            View fileSizeView = view.findViewById(R.id.file_size);
                            TextView playTimeView = (TextView) view.findViewById(R.id.play_time);
                            View playLayout = view.findViewById(R.id.attach_play_layout);
                            View attachItem = view.findViewById(R.id.attach_item);
                            if (activity.voicePlayer != null) {
                                activity.voicePlayer.stop();
                            } else {
                                activity.voicePlayer = new VoicePlayer(activity);
                            }
                            activity.voicePlayer.play(seekBar, playButton, fileNameView, fileSizeView, playTimeView,
                                    playLayout, attachItem, path);
                            break;
                        }
                        case PAINT:
                            activity.noteEditor.openPaint(attachment.attachmentId, Constants.FileType.PAINT);
                            break;
                        case PHOTO:
                        case HAND_WRITE:
                            // Photos and handwriting open in the paint editor only when a
                            // HandWriteImage row exists and its stroke file is on disk; in every
                            // other case openAsImage stays true.
                            if (HandWriteImage.findByAttachId(attachment.attachmentId, GNotesApplication.getInstance().getDatabase()) != null) {
                                String path = attachment.localPath;
                                if (!TextUtils.isEmpty(path)) {
                                    // Handwriting keeps its strokes in a matching file under handwrite/route
                                    String routePath = path.replace("/handwrite/", "/handwrite/route/")
                                            .replace(".png", ".handWrite");
                                    // For example, "/x/handwrite/n.png" is checked as
                                    // "/x/handwrite/route/n.handWrite".
                                    if (new File(routePath).exists()) {
                                        activity.noteEditor.openPaint(attachment.attachmentId, Constants.FileType.HAND_WRITE);
                                        openAsImage = false;
                                    }
                                }
                            }
                            if (openAsImage) {
                                long fileId = attachment.attachmentId;
                                activity.shouldSaveOnPause = false;
                                Intent intent = new Intent(activity, ExpandImageActivity.class);
                                intent.putExtra("file_id", fileId);
                                // Opened for result 1014 so that changes made in the image viewer
                                // are persisted and reloaded.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivityForResult(intent, 1014);
                            }
                            break;
                        case VIDEO:
                            try {
                                activity.shouldSaveOnPause = false;
                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(new File(attachment.localPath)), "video/*");
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(activity, R.string.no_videoplayer, Toast.LENGTH_LONG).show();
                            }
                            break;
                        case OTHER: {
                            File file = new File(attachment.localPath);
                            try {
                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Intent.ACTION_VIEW);
                                // A file name without a known MIME type goes to
                                // FileOpener.openWith. That method is also the fallback when the
                                // direct view launch throws. Only the direct launch clears
                                // shouldSaveOnPause.
                                String mimeType = MimeTypes.fromFileName(file.getName());
                                if (TextUtils.isEmpty(mimeType)) {
                                    FileOpener.openWith(activity, file, attachment);
                                } else {
                                    activity.shouldSaveOnPause = false;
                                    intent.setDataAndType(Uri.fromFile(file), mimeType);
                                    activity.startActivity(intent);
                                }
                            } catch (Exception e) {
                                AppLog.error(TAG, e.toString(), e);
                                FileOpener.openWith(activity, file, attachment);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }
}
