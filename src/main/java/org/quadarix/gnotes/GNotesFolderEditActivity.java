/*
 * Edits one folder's name, lock flag and default flag, or creates a new folder when no "folder_id"
 * extra is given. onCreate loads the folder and fills the form. Lock changes go to the pattern or
 * pass-code screens through startActivityForResult, and onActivityResult handles their answers by
 * request code: 111 unlocks, 1 sets a lock, and 222 opens delete dialog 0. Pressing back runs
 * saveFolder, which checks the name, writes through FolderSaver and finishes with RESULT_OK only
 * when `changed` is set. The listener classes get this activity and use the static helpers
 * markChanged, clearLockReset and confirmUnlock to change its state.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import android.support.v7.app.ActionBar;
import com.google.analytics.tracking.android.EasyTracker;

import org.quadarix.activities.CommonActivity;
import org.quadarix.gnotes.data.Folder;
import org.quadarix.gnotes.data.FolderOperation;
import org.quadarix.gnotes.lock.ConfirmLockPassCode;
import org.quadarix.gnotes.lock.ConfirmLockPattern;
import org.quadarix.gnotes.operation.folder.FolderSaver;
import org.quadarix.gnotes.utils.StringUtils;
import org.quadarix.widget.GNotesDialog;
import org.quadarix.widget.LockManager;

public class GNotesFolderEditActivity extends CommonActivity {

	EditText nameEdit;

	CheckBox lockCheckBox;
	CheckBox defaultCheckBox;

	/**
	 * Picks the result code in saveFolder. Listeners can set it through markChanged, and
	 * onPrepareDialog sets it when the folder still holds notes.
	 */
	boolean changed = false;
	/**
	 * True when a pass code or pattern exists. onActivityResult also sets it once request 1
	 * configures a lock.
	 */
	boolean hasLock = false;

	/**
	 * The folder type as loaded, or -1 for a new folder. saveFolder compares against it so that
	 * other folders lose the default flag only when this folder newly becomes the default.
	 */
	private long originalDefault = -1L;

	/**
	 * Set just before onActivityResult puts the lock checkbox back by code. clearLockReset turns
	 * it off again.
	 */
	boolean lockReset = false;

	Folder folder;

	private ActionBar actionBar;
	private ImageButton deleteButton;

	LockManager lockManager;

	InputMethodManager imm;

	static void markChanged(GNotesFolderEditActivity activity) {
		activity.changed = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.folder_edit);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		lockManager = new LockManager(this);
		// A lock counts as present if either kind of secret is set.
		hasLock = lockManager.isPassCodeSet() || lockManager.isPatternSet();

		actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		View actionBarView = View.inflate(this, R.layout.title_bar_two_btn,
				null);

		View backButton = actionBarView
				.findViewById(R.id.title_bar_btn_left);
		backButton.setOnClickListener(new BackClickListener(this));

		TextView titleText = ((TextView) actionBarView
				.findViewById(R.id.title_bar_title));
		titleText.setText(R.string.folder_edit_title);

		deleteButton = (ImageButton) actionBarView
				.findViewById(R.id.title_bar_btn_right);
		deleteButton.setImageResource(R.drawable.title_bar_del);
		deleteButton.setOnClickListener(new DeleteClickListener(this));
		actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

		nameEdit = (EditText) findViewById(R.id.folder_edit_name);

		lockCheckBox = (CheckBox) findViewById(R.id.folder_edit_lock_checkbox);
		defaultCheckBox = (CheckBox) findViewById(R.id.folder_edit_default_checkbox);

		lockCheckBox.setOnCheckedChangeListener(new LockCheckedListener(this));

		findViewById(R.id.folder_edit_lock_layout).setOnClickListener(
				new LockLayoutClickListener(this));

		findViewById(R.id.folder_edit_default_layout).setOnClickListener(
				new DefaultLayoutClickListener(this));

		// Without the extra, folder stays null and the screen creates a new folder. The 0L
		// fallback is never used because hasExtra is checked first.
		if (getIntent().hasExtra("folder_id")) {

			long id = getIntent().getLongExtra("folder_id", 0L);

			folder = Folder.getFolderById(id, application.getAccountId(),
					dataManager);

			if (folder != null) {
				nameEdit.setText(folder.name);
				// Places the cursor after the existing name.
				nameEdit.setSelection(folder.name.length());
				lockCheckBox.setChecked(folder.locked);
				defaultCheckBox.setChecked(folder.isDefault());
				// Remembered so saveFolder can tell whether the default flag changed.
				originalDefault = folder.type;
			}
		}

		// A new folder, or an id that found nothing, has nothing to delete.
		if (folder == null)
			deleteButton.setVisibility(View.GONE);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Dialog 0 is the delete confirmation built in onCreateDialog. It is prepared on every
		// show, so the title follows the name text as currently typed.
		if (id == 0) {
			if (folder == null) {
				return;
			}
			dialog.setTitle(getString(R.string.delete) + " "
					+ nameEdit.getText());

			TextView warning = (TextView) dialog
					.findViewById(R.id.delete_warning);
			// With no notes, only the plain warning appears. Otherwise a heading is put above it
			// and the result is marked changed.
			if (folder.noteCount == 0) {
				warning.setText(R.string.delete_warning);
			} else {
				changed = true;
				String head = this
						.getString(R.string.notesbooks_del_sametime);
				StringBuffer sb = new StringBuffer().append(head).append("\n")
						.append(this.getString(R.string.delete_warning));
				SpannableStringBuilder ssb = new SpannableStringBuilder(
						sb.toString());
				// 0xFFFF0000 is opaque red. The span covers only the heading, characters 0 to
				// head.length().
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
			// The confirmation layout's checkbox is not used on this screen.
			checkBox.setVisibility(View.GONE);

			GNotesDialog dia = new GNotesDialog(this,
					ThemeHelper.getDefaultThemeRes());
			dialog = dia;

			dia.setCancelable(true);
			dia.setCanceledOnTouchOutside(true);

			dia.setTitle(R.string.notesbooks_del_warning);
			dia.setView(inflate);
			dia.setPositiveButton(android.R.string.ok, new SaveConfirmListener(this,
					dia));
			dia.setNegativeButton(android.R.string.cancel, null);
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	static void clearLockReset(GNotesFolderEditActivity activity) {
		activity.lockReset = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 111 is the unlock confirmation started by confirmUnlock. On RESULT_OK the lock is
		// cleared and saved at once. Any other result sets the checkbox back to the stored lock
		// state.
		if (requestCode == 111) {
			if (folder != null) {
				if (resultCode == RESULT_OK) {
					folder.locked = false;
					Folder.updateFolder(folder, dataManager);
				} else {
					lockReset = true;
					lockCheckBox.setChecked(folder.locked);
				}
			}
		} else if (requestCode == 1) {
			// 45060 and 45059 run FolderOperation types 3 and 2 and count as a lock being set up.
			// Any other result clears the checkbox.
			if (resultCode == 45060) {
				FolderOperation op = new FolderOperation();
				op.type = 3;
				FolderOperation.execute(op, dataManager);
				hasLock = true;
			} else if (resultCode == 45059) {
				FolderOperation op = new FolderOperation();
				op.type = 2;
				FolderOperation.execute(op, dataManager);
				hasLock = true;
			} else {
				lockReset = true;
				lockCheckBox.setChecked(false);
			}

			// Runs whenever hasLock is true, whether the lock was set earlier or just now. The
			// folder is saved as locked and also locked in the application's folder lock state.
			if (hasLock && folder != null) {
				folder.locked = true;

				Folder.updateFolder(folder,
						dataManager);
				application.getFolderLockState().lockFolder(folder.id);
			}
		} else if (requestCode == 222) {
			// 222 opens the delete dialog only after a RESULT_OK answer.
			if (resultCode == RESULT_OK) {
				showDialog(0);
			}
		}
	}

	// Asks for the pattern or pass code before the folder gets unlocked
	static void confirmUnlock(GNotesFolderEditActivity activity,
			String folderName, Long folderId) {
		// The pattern is checked first, so it wins when both are set. If neither is set, no screen
		// starts and the checkbox is left as it is.
		if (activity.lockManager.isPatternSet()) {
			Intent intent = new Intent(activity, ConfirmLockPattern.class);
			intent.putExtra("org.quadarix.gnote.header", String.format(
					activity.getString(R.string.book_unlock_header_text),
					folderName));
			intent.putExtra("unlock_folder_id", folderId);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivityForResult(intent, 111);
		} else if (activity.lockManager.isPassCodeSet()) {
			Intent intent = new Intent(activity, ConfirmLockPassCode.class);
			intent.putExtra("passcode_head_text", String.format(
					activity.getString(R.string.book_unlock_header_text_passcode),
					folderName));
			intent.putExtra("unlock_folder_id", folderId);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivityForResult(intent, 111);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume;
		// A repeat count of 0 makes a held back key save only once. Consuming the event keeps the
		// default back handling from closing the screen without saving.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			saveFolder();
			consume = true;
		} else {
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}

	/**
	 * Checks run in this order: an empty trimmed name finishes without saving, then a duplicate
	 * name, forbidden characters and a length over 20 each show an error and keep the screen open.
	 * For example, "a/b" is rejected for the slash.
	 */
	final void saveFolder() {
		String folderName = nameEdit.getText().toString().trim();
		if (StringUtils.isEmpty(folderName)) {
			setResult((changed) ? RESULT_OK : RESULT_CANCELED);
			finish();
			return;
		} else {
			Folder old = Folder.getFolderByName(application.getAccountId(), folderName, dataManager);
			// A match counts as a duplicate only if it is a different folder. Keeping a folder's
			// own name finds the same id and passes.
			if (old != null
					&& (folder == null || (folder != null && folder.id != old.id))) {
				nameEdit.setError(getString(R.string.book_name_already_exist));
				return;
			}
		}

		boolean illegal = false;
		for (int x = 0; x < folderName.length(); ++x) {
			char c = folderName.charAt(x);
			if (c == '\\' || c == '/' || c == '"' || c == ':' || c == '*'
					|| c == '?' || c == '<' || c == '>' || c == '|') {
				illegal = true;
				break;
			}
		}
		if (illegal) {
			nameEdit.setError(getString(R.string.book_name_not_legal));
			return;
		}

		// Measured after trimming, so 20 characters pass and 21 fail.
		if (folderName.length() > 20) {
			nameEdit.setError(getString(R.string.book_name_too_long));
			return;
		}

		boolean add;
		// The assignment records whether a new folder was created here, which later picks add or
		// update.
		if (add = folder == null) {
			folder = new Folder();
		}
		folder.name = folderName;

		folder.locked = lockCheckBox.isChecked();
		// Only types 1 (default) and 0 are written here, replacing whatever type was loaded.
		folder.type = defaultCheckBox.isChecked() ? 1 : 0;

		// Example: a new folder has originalDefault -1, so ticking default gives 1 != -1, and
		// every other folder of the account loses the default flag first.
		if (folder.type != originalDefault && folder.type == 1) {
			Folder.clearDefaultFolder(application.getAccountId(), dataManager);
		}

		folder.accountId = application.getAccountId();
		if (add) {
			// A new folder takes the next sort order, so it goes after the existing ones.
			folder.sortOrder = Folder.getNextSortOrder(application.getAccountId(),
					dataManager);
			FolderSaver.addFolder(folder, application);
		} else {
			FolderSaver.updateFolder(folder, application);
		}

		// For this account kind the caller always gets RESULT_OK, even with no other change.
		if (application.getAccountInfo().isSbjAccount()) {
			changed = true;
		}

		setResult((changed) ? RESULT_OK : RESULT_CANCELED);
		finish();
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
