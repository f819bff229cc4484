/*
 * Runs the main notes screen. onCreate applies the theme, builds the toolbar, the action-mode
 * manager and the move and delete helpers, and restores the remembered list through selectList. It
 * then adds the note list and drawer fragments in one transaction and registers the sync,
 * background-task, attachment and Pro listeners, which onDestroy removes again. Every change of
 * list goes through openList, which rebuilds currentList from an identifier and stores it in the
 * preferences. selectList and onActivityResult then rebind the toolbar and call refreshDrawer to
 * reload both fragments. The small listener objects created here each receive this activity when
 * they are constructed.
 */
package org.quadarix.gnotes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Map;

import org.quadarix.activities.CommonActivity;
import org.quadarix.gnotes.account.LoginManager;
import org.quadarix.gnotes.actionbar.NoteListBar;
import org.quadarix.gnotes.actionmode.ActionModeManager;
import org.quadarix.gnotes.adapter.note.NoteItem;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Tag2;
import org.quadarix.gnotes.backup.BackupRestoreHelper;
import org.quadarix.gnotes.dialog.MoveToFolderListener;
import org.quadarix.gnotes.fragment.DrawFolderFragment;
import org.quadarix.gnotes.fragment.NoteListFragment;
import org.quadarix.gnotes.framework.model.list.NoteListIdentifier;
import org.quadarix.gnotes.framework.model.list.NoteListRequest;
import org.quadarix.gnotes.helper.DeleteHelper;
import org.quadarix.gnotes.helper.NoteMoveHelper;
import org.quadarix.gnotes.lock.AppLock;
import org.quadarix.gnotes.password.ProDialogManager;
import org.quadarix.gnotes.password.ProState;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.send.ShareData;
import org.quadarix.gnotes.send.ShareHelper;
import org.quadarix.gnotes.send.ShareType;
import org.quadarix.gnotes.send.ShareTypeListener;
import org.quadarix.gnotes.service.AttachmentManager;
import org.quadarix.gnotes.service.FolderManager;
import org.quadarix.gnotes.service.NoteManager;
import org.quadarix.gnotes.service.NoteTagStore;
import org.quadarix.gnotes.sync.SyncHelper;
import org.quadarix.gnotes.sync.SyncService;
import org.quadarix.gnotes.sync.manager.SyncManager;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.task.BackgroundTaskListener;
import org.quadarix.widget.GNotesDialog;
import org.quadarix.widget.draw.GNotesDrawerLayout;

/**
 * The main screen: the notes of the current list (a folder, all notes, the uncategorized notes or
 * a tag) with the folder drawer beside it, the list toolbar, the selection and sort action modes,
 * and the sync state.
 */
public class NotesListActivity extends CommonActivity implements MoveToFolderListener, ShareTypeListener {

    NoteListFragment noteListFragment;
    DrawFolderFragment drawFolderFragment;
    GNotesDrawerLayout drawerLayout;
    ActionModeManager touchInterceptor;
    NoteListBar navigationHelper;
    NoteMoveHelper taskScheduler;
    /**
     * The list being shown. Only openList assigns it, and each time it also saves the resolved
     * identifier to the preferences.
     */
    NoteListRequest currentList;
    BackgroundTaskListener backgroundTaskListener;

    /**
     * Created with the activity and used by openList and selectList to resolve folders and tags
     * for the current account.
     */
    private FolderManager folderManager = new FolderManager();
    private NoteTagStore tagStore = new NoteTagStore();
    private DeleteHelper deleteHelper;
    private LoginManager loginManager;
    private SyncManager syncManager;
    /**
     * These handles are kept so onDestroy can pass the same instances back to the remove calls.
     * Each stays null when its registration in onCreate was skipped.
     */
    private SyncService.SyncCallBack syncCallBack;
    private SyncManager.RefreshSyncedListener syncedListener;
    private SyncManager.SyncingRefreshUIListener refreshUiListener;
    private SyncManager.AttachmentLoadListener attachmentLoadListener;
    private NotesListRefreshCallback proListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);

        // While the database needs an update, the launch intent is parked with the application and
        // the screen closes at once.
        if (needsDbUpdate) {
            app.setPendingIntent(getIntent());
            finish();
            // Returning before setContentView leaves every view, helper and listener field null,
            // which is why onDestroy, dispatchTouchEvent and onBackPressed test them before use.
            return;
        }
        setContentView(R.layout.activity_notes_list);

        drawerLayout = (GNotesDrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerListener(new NoOpDrawerListener(this));

        // The toolbar must exist before selectList, which binds currentList to it.
        navigationHelper = new NoteListBar(this);
        navigationHelper.setListener(new NotesListMenuListener(this));

        touchInterceptor = new ActionModeManager(this);
        touchInterceptor.setListener(new NotesListBatchListener(this));
        taskScheduler = new NoteMoveHelper();
        deleteHelper = new DeleteHelper(new NotesListSyncListener(this));

        // At this point neither fragment exists yet, so the refreshDrawer call inside selectList
        // skips both reloads. A locked folder can still start its unlock request here.
        selectList(PreferenceStore.getInstance().getCurrentNoteListIdentifier());

        // Both containers get their fragment in a single commit. Because replace is used, a
        // recreated activity ends up with one fragment per container instead of two.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        noteListFragment = NoteListFragment.newInstance();
        noteListFragment.setListener(new NotesListFragmentCallback(this));
        ft.replace(R.id.note_list_container, noteListFragment);
        drawFolderFragment = DrawFolderFragment.newInstance();
        drawFolderFragment.setPresenter(new NoteListFragmentListener(this));
        ft.replace(R.id.draw_folder_container, drawFolderFragment);
        ft.commit();

        navigationHelper.bindModel(currentList);

        SyncService syncService = SyncService.getInstance();
        syncCallBack = new NotesListSyncCallBack(this);
        syncService.addSyncCallback(syncCallBack);
        backgroundTaskListener = new SyncErrorListener(this);
        syncService.addBackgroundTaskStatusListener(backgroundTaskListener);
        // The sync manager can be null. In that case none of the three manager listeners is
        // created or registered, and onDestroy skips their removal.
        syncManager = syncService.getSyncManager();
        if (syncManager != null) {
            syncedListener = new NotesListSyncedListener(this);
            syncManager.setRefreshSyncedListener(syncedListener);
            refreshUiListener = new NotesListRefreshUiListener(this);
            syncManager.setRefreshSyncingListener(refreshUiListener);
            attachmentLoadListener = new AttachmentLoadedListener(this);
            syncManager.registerAttachmentLoadListener(attachmentLoadListener);
        }

        // The listener is added before the refresh is requested, so any change that the refresh
        // reports finds it already registered.
        proListener = new NotesListRefreshCallback(this);
        ProState.getInstance().addListener(proListener);
        ProState.getInstance().refreshUserInfo();

        BackupRestoreHelper.getInstance().checkAndPromptRestore(this);
        // Posted, so the list is on screen before the permission prompt.
        new Handler().post(new StoragePermissionRunnable(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // currentList stays null only when onCreate returned early for a database update, and this
        // check covers that case.
        if (currentList != null) {
            showLimitOrRatingDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Each handle is checked because onCreate can return before creating any of them.
        if (syncCallBack != null) {
            SyncService.getInstance().removeSyncCallback(syncCallBack);
        }
        if (backgroundTaskListener != null) {
            SyncService.getInstance().removeBackgroundTaskStatusListener(backgroundTaskListener);
        }
        if (syncManager != null) {
            // These three listeners are non-null whenever syncManager is, since both are set in
            // the same branch of onCreate.
            syncManager.removeRefreshSyncedListener(syncedListener);
            syncManager.removeSyncingRefreshUIListener(refreshUiListener);
            syncManager.removeAttachmentLoadListener(attachmentLoadListener);
        }
        if (proListener != null) {
            ProState.getInstance().removeListener(proListener);
        }
        if (deleteHelper != null) {
            deleteHelper.clearCallback();
        }
        if (loginManager != null) {
            loginManager.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch outside the sort bar ends the sort mode; a touch outside the undo button
        // dismisses the undo bar.
        if (touchInterceptor != null && touchInterceptor.handleTouchOutside(ev)) {
            // A touch consumed outside the sort bar or the undo button stops here: neither the
            // fragment nor the views receive it.
            return true;
        }
        // The fragment sees every other touch before normal dispatch, but only once its view
        // exists.
        if (noteListFragment != null && noteListFragment.getView() != null) {
            noteListFragment.handleTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back closes things in a fixed order: first the drawer, then any menu the fragment
        // reports open. Only when neither is open does the default close the screen.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (noteListFragment != null && noteListFragment.closeMenuIfOpen()) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1013 folder editor, 105 settings, 1020 tag editor: folders, tags or labels may have
        // changed.
        if (requestCode == 1013 || requestCode == 105 || requestCode == 1020) {
            // The tag editor also ends the action mode before the list is rebuilt. This requires
            // touchInterceptor, so it holds only after onCreate finished normally.
            if (requestCode == 1020) {
                touchInterceptor.finishActionMode();
            }
            // Rebuilding from the current identifier picks up renamed or removed folders and tags
            // before the toolbar and drawer are redrawn.
            openList(currentList.getIdentifier());
            navigationHelper.bindModel(currentList);
            refreshDrawer();
        }
    }

    public NoteListRequest getCurrentList() {
        return currentList;
    }

    /**
     * Makes the given list the current one and remembers it. A folder or tag that no longer exists
     * falls back to a list that does.
     */
    void openList(NoteListIdentifier identifier) {
        // There are three cases. A category identifier whose tag is found opens that tag. A
        // category whose tag is gone opens the folder from getFolderForDisplay. Any other
        // identifier opens the folder for its list type. For example, a tag identifier whose subId
        // no longer exists yields the display folder.
        Tag2 tag = null;
        if (identifier.isCategory()) {
            tag = tagStore.getTag(app.getAccountId(), identifier.getSubId());
        }
        if (tag != null) {
            currentList = new NoteListRequest(tag);
        } else if (identifier.isCategory()) {
            currentList = new NoteListRequest(folderManager.getFolderForDisplay(app.getAccountId()));
        } else {
            currentList = new NoteListRequest(folderManager.getFolderForId(identifier.getListType()));
        }
        // The resolved identifier is what gets saved, so the next start does not retry a tag that
        // is gone.
        PreferenceStore.getInstance().setCurrentNoteListIdentifier(currentList.getIdentifier());
    }

    /**
     * Shows the list picked in the drawer or reopened at start. A locked folder asks for the
     * password first; cancelling returns to the default list.
     */
    void selectList(NoteListIdentifier identifier) {
        openList(identifier);
        navigationHelper.bindModel(currentList);
        refreshDrawer();
        // Special lists are skipped. For any other list, the folder is looked up by list type, and
        // an unlock is requested only when the folder is locked and AppLock does not report it
        // unlocked. The list is already bound and reloaded when the request is made.
        if (!currentList.getIdentifier().isSpecial()) {
            Folder2 folder = folderManager.getFolderForId(currentList.getIdentifier().getListType());
            if (folder.locked && !AppLock.isNoteUnlocked(folder.rowId)) {
                AppLock.getInstance().requestNoteUnlockById(folder, this,
                        new NotesListLockListener(this, folder));
            }
        }
    }

    void toggleFolder() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Reloads the drawer (folders, tags and their counts) and the notes shown.
     */
    void refreshDrawer() {
        // The isAdded checks cover calls made before the transaction in onCreate has attached the
        // fragments, such as the one from selectList at start.
        if (drawFolderFragment != null && drawFolderFragment.isAdded()) {
            drawFolderFragment.refreshList();
        }
        if (noteListFragment != null && noteListFragment.isAdded()) {
            noteListFragment.reload();
        }
    }

    /**
     * Sync states: 0 running, 3 stopped, 4 finished, 5 failed.
     */
    void backgroundChanged(int state) {
        navigationHelper.setSyncState(state);
        // Every state except 0 asks the list to refresh when idle, so stopped, finished and failed
        // syncs all reload. A running sync only updates the toolbar.
        if (state != 0 && noteListFragment != null && noteListFragment.isAdded()) {
            noteListFragment.refreshIfIdle();
        }
    }

    void deleteItems() {
        // The selection map is keyed by the same strings onShareTypeSelected uses as note sids. A
        // copy of those keys goes to the delete confirmation.
        Map<String, NoteItem> items = noteListFragment.getSelections();
        deleteHelper.confirmDeleteAll(this, new ArrayList<String>(items.keySet()));
    }

    @Override
    public void onFolderSelected(Folder2 folder) {
        // The move happens first, then the action mode ends and both fragments reload, and only
        // after that is an automatic sync started.
        taskScheduler.moveTo(folder);
        touchInterceptor.finishActionMode();
        refreshDrawer();
        SyncHelper.getInstance().syncAutomatic(4);
    }

    /**
     * The send dialog's choice for the selected note (send is offered for exactly one).
     */
    @Override
    public void onShareTypeSelected(ShareType type) {
        // Builds one ShareData per selected sid, reading the note and its attachments fresh for
        // the current account, and hands each one to the share helper. The action mode ends only
        // after the loop.
        for (String sid : noteListFragment.getSelections().keySet()) {
            ShareData data = new ShareData();
            data.setNote(new NoteManager().getNoteBySid(sid, app.getAccountId()));
            data.setAttachments(new AttachmentManager().findAttachmentsOfNote(sid, app.getAccountId()));
            ShareHelper.getInstance().share(this, type, data);
        }
        touchInterceptor.finishActionMode();
    }

    void showLimitOrRatingDialog() {
        ProDialogManager.getInstance().showSyncDialog(this);
    }

    /**
     * The stored sign-in was refused: sign in again with it; a failure asks for the password.
     */
    void showAuthError() {
        // State 4 is passed first, so the toolbar leaves the running state before the sign-in
        // starts.
        backgroundChanged(4);
        // The login manager is created once and kept, so repeated errors reuse it. onDestroy
        // releases it.
        if (loginManager == null) {
            loginManager = new LoginManager();
            loginManager.setListener(new AccountCallbackListener(this));
        }
        loginManager.login(app.getAccount().getCurrentUser(), this);
    }

    void showAccountDialog() {
        GNotesDialog dialog = new GNotesDialog(this);
        dialog.setTitle(R.string.sync);
        dialog.setMessage(R.string.dialog_sync_need_account);
        dialog.setPositiveButton(R.string.sign_in, new NotesDialogClickListener(this, dialog));
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    void showWifiSyncDialog() {
        GNotesDialog dialog = new GNotesDialog(this);
        dialog.setTitle(R.string.sync);
        dialog.setMessage(R.string.dialog_sync_need_wifi);
        dialog.setPositiveButton(R.string.settings, new SyncSettingsClickListener(this, dialog));
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }
}
