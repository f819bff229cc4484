/*
 * Shown after an account sign-in succeeds; it shows the signed-in account name and moves existing
 * local data under that account. For accounts where isSbjAccount() is true, it checks whether the
 * current account holds folders or notes and, if so, offers a migration checkbox. onCreate then
 * reassigns notes, folders, checklist items and account records to the new account id, and makes
 * that account's default folder the current book in both the application and shared preferences.
 * The Done button and the Back key both lead to goToNoteList, which passes the checkbox choice on
 * to the note list screen.
 */
package org.quadarix.gnotes;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.app.ActionBar;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quadarix.activities.CommonActivity;
import org.quadarix.gnotes.account.AccountInfo;
import org.quadarix.gnotes.data.Account;
import org.quadarix.gnotes.data.AccountRecord;
import org.quadarix.gnotes.data.ChecklistItem;
import org.quadarix.gnotes.data.Folder;
import org.quadarix.gnotes.data.NoteCounter;
import org.quadarix.gnotes.log.Logger;
import org.quadarix.gnotes.log.Tracker;

public class AccountSuccessActivity extends CommonActivity {

    private final String TAG = AccountSuccessActivity.class.getSimpleName();
    private AccountInfo account;
    private Button doneButton;
    private CheckBox dateMigrateCheck;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_success);

        account = application.getAccountInfo();
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        View customTitle = View.inflate(this, R.layout.title_bar_one_btn, null);
        customTitle.findViewById(R.id.title_bar_btn_left).setVisibility(View.GONE);
        customTitle.findViewById(R.id.title_bar_btn_left_tint).setVisibility(View.GONE);
        ((TextView) customTitle.findViewById(R.id.title_bar_title))
                .setText(R.string.ui_authen_success_title);

        actionBar.setCustomView(customTitle, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        String accountName = account.getAccountName();

        TextView authSuccessAccount = (TextView) findViewById(R.id.account_success_account);
        authSuccessAccount.setText(accountName);

        dateMigrateCheck = (CheckBox) findViewById(R.id.date_migrate_check);
        // The migration checkbox and the extra link appear only on this branch; the other branch
        // leaves the checkbox with whatever visibility the layout gives it.
        if (account.isSbjAccount()) {
            boolean hasMigrateData = false;
            Account currentBook = application.getCurrentAccount();
            // Only a current account of type 1 or 2 is checked; any other type keeps the checkbox
            // hidden. Folders are queried first, and notes only when there are no folders, so one
            // non-empty list is enough.
            if (currentBook.type == 2 || currentBook.type == 1) {
                // This check runs before the assignToAccount calls below, so it sees the rows as
                // they stand under the current account's id.
                List<Folder> folders = Folder.query(currentBook.id, null, null,
                        this.dbHelper);
                if (folders.size() > 0) {
                    hasMigrateData = true;
                } else {
                    List<NoteCounter> notes = NoteCounter.query(currentBook.id, (String) null, (String[]) null, (String) null,
                            this.dbHelper);
                    if (notes.size() > 0)
                        hasMigrateData = true;
                }
            }

            if (hasMigrateData) {
                dateMigrateCheck.setVisibility(View.VISIBLE);

                // The message resource is a format string whose placeholder receives the current
                // account's name.
                dateMigrateCheck.setText(String.format(getString(R.string.ui_date_migrate_message),
                        application.getCurrentAccount().name));
            } else {
                dateMigrateCheck.setVisibility(View.GONE);
            }

            // migrate sbj
            TextView authContent = (TextView) findViewById(R.id.auth_success_content);
            authContent.setText(R.string.ui_authen_success_content_sbj);

            TextView tvSBJWebLinkTmp = (TextView) findViewById(R.id.sbj_web_link);
            // isChinaSite picks which link string is shown; LinkMovementMethod makes links inside
            // that text respond to taps.
            int resId = this.account.isChinaSite() ? R.string.sbj_china_link : R.string.gnotes_me_link;
            tvSBJWebLinkTmp.setText(resId);
            tvSBJWebLinkTmp.setVisibility(View.VISIBLE);
            tvSBJWebLinkTmp.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            TextView authContent = (TextView) findViewById(R.id.auth_success_content);
            authContent.setText(R.string.ui_authen_success_content);
            authContent.setGravity(Gravity.CENTER_HORIZONTAL);

            ImageView authPic = (ImageView) findViewById(R.id.auth_success_pic);
            authPic.setImageResource(R.drawable.auth_success_des);
        }

        // Every call below receives the same account id, and the default folder is looked up only
        // after the rows have been reassigned to that id.
        long accountId = account.getId();
        NoteCounter.assignToAccount(accountId, this.dbHelper);
        Folder.assignToAccount(accountId, this.dbHelper);
        ChecklistItem.assignToAccount(accountId, this.dbHelper);
        AccountRecord.assignToAccount(accountId, this.dbHelper);
        long bookId = Folder.getDefaultId(accountId, this.dbHelper);
        application.setCurrentBookId(bookId);
        // The book id is kept in memory and also persisted under "current_book_id"; commit()
        // writes the preference synchronously.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putLong("current_book_id", bookId)
                .commit();

        doneButton = (Button) findViewById(R.id.account_success_btn_done);
        doneButton.setOnClickListener(new AccountDoneClickListener(this));

        // Analytics failures are caught and logged so they cannot stop the screen from opening;
        // the domain is logged as a map key with the value "+1".
        try {
            Tracker.startSession(this);
            Map<String, String> map = new HashMap<String, String>();
            map.put(account.getDomain(), "+1");
            FlurryAgent.logEvent("user_domain_name",
                    map);
        } catch (Exception e) {
            Logger.e(TAG, e.toString(), e);
        }
    }

    /**
     * CLEAR_TOP removes activities stacked above an existing note list, and "dataMigrate" is true
     * only when the checkbox is both visible and checked, so a hidden but checked box still sends
     * false.
     */
    final void goToNoteList() {

        Intent notesList = new Intent(this,
                GNotesListActivity.class);
        notesList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notesList.putExtra("finishAuthAccount", true);
        notesList.putExtra("dataMigrate", dateMigrateCheck
                .getVisibility() == View.VISIBLE && dateMigrateCheck.isChecked());

        startActivity(notesList);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event triggers navigation; key repeats are ignored, and the event is
        // still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            goToNoteList();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        // The Flurry session ended here was started through Tracker.startSession in onCreate.
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
        FlurryAgent.onEndSession(this);
    }
}
