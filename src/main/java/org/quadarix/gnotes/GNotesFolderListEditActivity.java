/*
 * Shows an account's folders for management: drag to reorder, delete from the context menu, and
 * add or edit through GNotesFolderEditActivity. loadFolders reads the account's folders and wraps
 * them with two built entries: "all" (type 2) first and "unclassified" (type 3) last, each with a
 * count from NoteCounter. Every return from the edit screen reloads the list, and RESULT_OK sets
 * `changed`. Back reports RESULT_OK when `changed` is set and RESULT_CANCELED otherwise. onResume
 * and onPause keep the application's count of active screens.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.util.ThemeHelper;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import android.support.v7.app.ActionBar;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

import org.quadarix.activities.CommonActivity;
import org.quadarix.gnotes.data.Folder;
import org.quadarix.gnotes.data.NoteCounter;
import org.quadarix.widget.GNotesDialog;
import org.quadarix.widget.DropListener;
import org.quadarix.widget.TouchInterceptor;

public class GNotesFolderListEditActivity extends CommonActivity {

	/**
	 * A list that supports dragging, fed by `adapter`. Its drops go to dropListener.
	 */
	TouchInterceptor listView;
	FolderListAdapter adapter;
	private List<Folder> folders;

	boolean changed = false;

	View.OnCreateContextMenuListener contextMenuListener;

	/**
	 * Set in onContextItemSelected just before dialog 0 is shown, and read by onPrepareDialog for
	 * the title and warning.
	 */
	Folder selectedFolder = null;
	/**
	 * Matches the literal 1 that editFolder passes to startActivityForResult.
	 */
	private final int requestCode = 1;

	private ActionBar actionBar;
	private TextView titleView;

	private Integer defaultId = -1;

	/**
	 * Builds the listeners when the activity is constructed, so they already exist when onCreate
	 * registers them.
	 */
	public GNotesFolderListEditActivity() {
		contextMenuListener = new ContextMenuListener(this);
		dropListener = new DropListenerAdapter(this);
	}

	static void markChanged(GNotesFolderListEditActivity activity) {
		activity.changed = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folder_list_edit_list);

		actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		View actionBarView = View.inflate(this, R.layout.title_bar_two_btn,
				null);

		View backButton = actionBarView.findViewById(R.id.title_bar_btn_left);
		backButton.setOnClickListener(new BackListener(this));

		titleView = ((TextView) actionBarView
				.findViewById(R.id.title_bar_title));
		titleView.setText(R.string.folder_list_edit_title);

		ImageButton addButton = (ImageButton) actionBarView
				.findViewById(R.id.title_bar_btn_right);
		addButton.setImageResource(R.drawable.title_bar_folder_add);
		addButton.setOnClickListener(new AddFolderClickListener(this));
		actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

		listView = (TouchInterceptor) findViewById(R.id.notesbooks_list_edit_listview);
		listView.setCacheColorHint(0);
		listView.setEmptyView(findViewById(R.id.notesbooks_list_edit_empty_view));
		// folders is still null here. The adapter and listView must exist before loadFolders,
		// which calls listView.resetDrag and adapter.setFolders.
		adapter = new FolderListAdapter(this, this, folders);
		loadFolders();
		listView.setAdapter(adapter);
		listView.setDropListener(dropListener);
		listView.setOnCreateContextMenuListener(contextMenuListener);
		listView.setOnItemClickListener(new ItemClickListener(this));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Any context-menu item opens the delete confirmation for the folder at the pressed
		// position.
		selectedFolder = (Folder) adapter.getItem(menuInfo.position);

		showDialog(0);

		return super.onContextItemSelected(item);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == 0) {
			if (selectedFolder == null) {
				return;
			}
			dialog.setTitle(getString(R.string.delete) + " "
					+ selectedFolder.name);

			TextView warning = (TextView) dialog
					.findViewById(R.id.delete_warning);
			// Same warning logic as the single-folder screen. A folder with notes gets a red
			// heading and marks the list as changed.
			if (selectedFolder.noteCount == 0) {
				warning.setText(R.string.delete_warning);
			} else {
				changed = true;
				String head = this
						.getString(R.string.notesbooks_del_sametime);
				StringBuffer sb = new StringBuffer().append(head).append("\n")
						.append(this.getString(R.string.delete_warning));
				SpannableStringBuilder ssb = new SpannableStringBuilder(
						sb.toString());
				ForegroundColorSpan fcs = new ForegroundColorSpan(0xFFFF0000);
				ssb.setSpan(fcs, 0, head.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				warning.setText(ssb);
			}
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == 0) {
			View inflate = View.inflate(this, R.layout.delete_confirm_dialog,
					null);
			View checkBox = inflate
					.findViewById(R.id.delete_confirm_checkbox);
			checkBox.setVisibility(View.GONE);

			GNotesDialog dia = new GNotesDialog(this,
					ThemeHelper.getDefaultThemeRes());
			dialog = dia;

			dia.setCancelable(true);
			dia.setCanceledOnTouchOutside(true);

			dia.setTitle(R.string.notesbooks_del_warning);
			dia.setView(inflate);
			dia.setPositiveButton(android.R.string.ok, new DeleteConfirmListener(this,
					dia));
			dia.setNegativeButton(android.R.string.cancel, null);

		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * A null id opens the editor on a new folder. Either way the result comes back under request
	 * code 1.
	 */
	static void editFolder(GNotesFolderListEditActivity activity, Long folderId) {
		Intent intent = new Intent(activity, GNotesFolderEditActivity.class);
		if (folderId != null) {
			intent.putExtra("folder_id", folderId);
		}
		activity.startActivityForResult(intent, 1);
	}

	@Override
	public void finish() {

		super.finish();
	}

	/**
	 * For example, with user folders A and B, the list becomes [all, A, B, unclassified].
	 */
	protected final void loadFolders() {
		List<Folder> list = Folder.getFolders(
				application.getAccountId(), null, null, this.dataManager);

		Folder allFolder = new Folder();
		allFolder.type = 2;
		allFolder.name = getString(R.string.notesbooks_all_folder);
		allFolder.noteCount = NoteCounter.countNotes(2,
				application.getAccountId(), this.dataManager);
		// Index 0 keeps "all" at the top. The unclassified entry is appended after all real
		// folders.
		list.add(0, allFolder);

		Folder unclassFolder = new Folder();
		unclassFolder.type = 3;
		unclassFolder.name = getString(R.string.folder_unclassified);
		unclassFolder.noteCount = NoteCounter
				.countNotes(3,
						application.getAccountId(), this.dataManager);
		list.add(unclassFolder);

		this.folders = list;

		// Drag state is reset before the adapter receives the new list.
		listView.resetDrag();

		adapter.setFolders(folders);
		if (folders.size() == 0)
			findViewById(R.id.notesbooks_list_edit_empty_view).setVisibility(
					View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads on every result, because the edit screen can save a folder yet still return
		// RESULT_CANCELED when its `changed` flag stays false.
		if (requestCode == this.requestCode) {
			loadFolders();
			if (resultCode == RESULT_OK)
				changed = true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set and finish is called, and the key is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	final void finishWithResult() {
		if (changed)
			setResult(RESULT_OK);
		else
			setResult(RESULT_CANCELED);
		finish();
	}

	private DropListener dropListener;

	@Override
	protected void onResume() {
		super.onResume();
		// Must stay paired with the decrement in onPause so the count of visible activities, which
		// scheduleDelayedTask reads, stays balanced.
		application.activeCount++;
	}

	@Override
	protected void onPause() {
		super.onPause();
		application.activeCount--;
		// Runs after the decrement, so the scheduler sees the lowered count.
		application.scheduleDelayedTask();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
