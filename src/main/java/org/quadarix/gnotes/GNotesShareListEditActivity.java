/*
 * Lets the user see and change who a note is shared with. onCreate finds the note by the sid in
 * the "note_id" extra and starts a load task. The load, add and update tasks from ShareTaskFactory
 * report back through callbacks that replace sharesByEmail, the map from email to ShareItem that
 * every list rebuild reads. buildShareList turns that map into a sorted list for ShareListAdapter,
 * filling in photos and names from contacts and marking the current account. Addresses entered in
 * the recipients field become pending items (status 1) and start add tasks; row taps and long
 * presses retry failed items or remove them.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.util.CommonUtils;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Rfc822Tokenizer;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import android.support.v7.app.ActionBar;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.quadarix.activities.CommonActivity;
import org.quadarix.activities.DialogHelper;
import org.quadarix.gnotes.b.ShareListAdapter;
import org.quadarix.gnotes.c.Contact;
import org.quadarix.gnotes.c.ContactsAdapter;
import org.quadarix.gnotes.d.EmailAddress;
import org.quadarix.gnotes.d.Logger;
import org.quadarix.gnotes.d.Tracker;
import org.quadarix.gnotes.e.ShareRole;
import org.quadarix.gnotes.g.NoteCounter;
import org.quadarix.gnotes.g.ShareItem;
import org.quadarix.gnotes.p.d.AddShareCallback;
import org.quadarix.gnotes.p.d.AddShareTask;
import org.quadarix.gnotes.p.d.LoadSharesCallback;
import org.quadarix.gnotes.p.d.LoadSharesTask;
import org.quadarix.gnotes.p.d.ShareTaskFactory;
import org.quadarix.gnotes.p.d.UpdateShareCallback;
import org.quadarix.gnotes.p.d.UpdateShareTask;
import org.quadarix.gnotes.q.StringUtils;
import org.quadarix.widget.EmailAddressValidator;
import org.quadarix.widget.TouchInterceptor;

public class GNotesShareListEditActivity extends CommonActivity {

    static final String TAG = GNotesShareListEditActivity.class.getSimpleName();
    private ActionBar actionBar;
    private InputMethodManager inputMethodManager;
    /**
     * Labels from R.array.share_item_option. As buildMenuOptions and optionsDialog use them, index
     * 0 removes an item and index 1 retries it.
     */
    String[] shareOptions;
    private ShareTaskFactory shareTaskFactory;
    NoteCounter note = null;
    ShareListAdapter shareAdapter;
    /**
     * Photos keyed by email; addRecipients copies one onto a new item when it is present.
     */
    HashMap<String, byte[]> contactPhotos = new HashMap<>();
    /**
     * Central state: one ShareItem per email. Callbacks replace the whole map with the task's
     * result, so local changes last only until the next task finishes.
     */
    HashMap<String, ShareItem> sharesByEmail = new HashMap<>();
    private LoadSharesTask loadTask = null;
    private AddShareTask addTask = null;
    private UpdateShareTask updateTask = null;
    MultiAutoCompleteTextView recipientsInput;
    private TouchInterceptor listView;
    TextView emptyView;
    ProgressBar loadingProgress;
    ImageView syncErrorIcon;

    ContactsAdapter contactsAdapter = null;
    /**
     * The row chosen by the last long press; optionsDialog acts on it.
     */
    ShareItem currentItem = null;
    ArrayList<String> menuOptions = new ArrayList<>();
    /**
     * The user's own share, held while removeDialog waits for an answer.
     */
    ShareItem itemToRemove = null;

    static final InputFilter inputFilter = new InputFilter() {

        private final String[] nameAddressEnds = {
                "\"", "'", "\\", "&", "/"
        };

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            if (start < end) {
                // original is the field text with the replaced range cut out, which is the text
                // the insert would land in.
                CharSequence destPrefix = dest.subSequence(0, dstart);
                CharSequence destPostfix = dest.subSequence(dend, dest.length());
                String original = destPrefix + "" + destPostfix;
                CharSequence inputString = source.subSequence(start, end);
                boolean flag = false;
                String inputSignList = ";,";
                // Splitting ";," on "," leaves the single element ";", so only semicolons are
                // looked for below.
                String[] inputSignListArray = inputSignList.split(",");
                for (String nameAddressEnd : nameAddressEnds) {
                    String newString = inputString + nameAddressEnd;
                    if (!original.contains(newString)) {
                        flag = false;
                    } else {
                        flag = true;
                        break;
                    }
                }
                if (flag) {
                    boolean emailFlag = false;
                    // Only the part after the last ':', '<' or '>' is tested, and within it only
                    // the part after the last ';', so a display name before an address is ignored.
                    String[] lastKeywords = inputString.toString().split("[:<>]+");

                    String lastContent = "";
                    if (lastKeywords.length > 0) {
                        lastContent = lastKeywords[lastKeywords.length - 1];
                    }

                    for (String mSignListArray : inputSignListArray) {
                        if (lastContent.contains(mSignListArray)) {
                            String[] inputSplitContentList = lastContent.split(mSignListArray);
                            lastContent = inputSplitContentList.length > 0
                                    ? inputSplitContentList[inputSplitContentList.length - 1] : "";
                            break;
                        }
                    }

                    Pattern pattern = Patterns.EMAIL_ADDRESS;
                    Matcher matcher = pattern.matcher(lastContent);
                    if (matcher.find()) {
                        emailFlag = true;
                    }
                    if (emailFlag) {
                        return "";
                    }
                }
            }

            // Null accepts the source unchanged, including every deletion, where start equals end.
            return null;

        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each row's remove control carries its ShareItem as its tag.
            ShareItem item = (ShareItem) v.getTag();
            removeShareItem(item);

        }
    };

    private LoadSharesCallback loadCallback = new LoadSharesCallback() {

        @Override
        public void onPreExecute(LoadSharesTask task) {
            loadingProgress.setVisibility(View.VISIBLE);
            syncErrorIcon.setVisibility(View.GONE);
        }

        @Override
        public void onPostExecute(LoadSharesTask task) {
            // 4 and 5 are the success and failure cases of updateSyncStatus. The loaded map then
            // replaces the local one outright.
            updateSyncStatus(task.isSuccess() ? 4 : 5);
            sharesByEmail = task.shares;
            refreshList();
        }
    };

    private AddShareCallback addCallback = new AddShareCallback() {
        @Override
        public void onPostExecute(AddShareTask task) {
            if (task.isSuccess()) {
                sharesByEmail = task.shares;
                // A successful add can return a map without the current account. A built owner
                // item is put in so the owner row stays listed.
                if (!sharesByEmail.containsKey(app.getAccount().getEmail())) {
                    ShareItem owner = createOwnerItem();
                    sharesByEmail.put(owner.email, owner);
                }
                refreshList();
                loadingProgress.setVisibility(View.GONE);
            } else {
                loadingProgress.setVisibility(View.GONE);
                showSyncFailedToast();
            }
        }

        @Override
        public void onPreExecute(AddShareTask task) {
            loadingProgress.setVisibility(View.VISIBLE);
        }
    };

    private UpdateShareCallback updateCallback = new UpdateShareCallback() {
        @Override
        public void onPreExecute(UpdateShareTask task) {
            loadingProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(UpdateShareTask task) {
            if (task.isSuccess()) {
                sharesByEmail = task.shares;
                refreshList();
                loadingProgress.setVisibility(View.GONE);
            } else {
                loadingProgress.setVisibility(View.GONE);
                showSyncFailedToast();
            }
        }
    };

    // asks before the user removes their own share, which closes the note
    DialogHelper removeDialog = new DialogHelper(this) {
        @Override
        public void onClick(DialogInterface dialog, int option) {
            // removeShareItem set itemToRemove before showing this dialog. A click handled here
            // removes that item and then leaves for the note list.
            handleItemAction(itemToRemove);
            returnToNoteList();
        }

    };
    /**
     * Runs on the main looper, so toasts and view changes are allowed here. Only messages whose
     * obj is a String are acted on: the text is shown as a toast and the empty view is matched to
     * the built list.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof String) {
                String text = (String) msg.obj;
                Toast.makeText(GNotesShareListEditActivity.this, text, Toast.LENGTH_SHORT).show();
                if (buildShareList().isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    };

    DialogHelper optionsDialog = new DialogHelper(this) {
        @Override
        public void onClick(DialogInterface dialog, int option) {
            // option indexes menuOptions as built by buildMenuOptions. The retry label retries the
            // item; any other label removes it.
            if (shareOptions[1].equals(menuOptions.get(option))) {
                retryShareItem(currentItem);
            } else {
                removeShareItem(currentItem);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_list_edit_list);

        // If the extra is absent or no note matches the sid, the activity finishes and returns
        // before any view is set up.
        if (this.getIntent().hasExtra("note_id")) {
            String noteId = this.getIntent().getStringExtra("note_id");
            if (StringUtils.isEmpty(noteId)) {
                finish();
            }
            this.note = NoteCounter.findBySid(this.app.getDatabase(), noteId, sortOrder);
            if (note == null) {
                finish();
                return;
            }
        } else {
            finish();
            return;
        }

        this.shareTaskFactory = new ShareTaskFactory(this.app);
        this.inputMethodManager = (InputMethodManager) this
                .getSystemService(INPUT_METHOD_SERVICE);

        this.shareOptions = this.getResources().getStringArray(
                R.array.share_item_option);

        this.contactsAdapter = new ContactsAdapter(this);

        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        View actionBarCustomView = View.inflate(GNotesShareListEditActivity.this,
                R.layout.share_list_title_bar, null);
        View returnButton = actionBarCustomView
                .findViewById(R.id.title_bar_btn);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingProgress = (ProgressBar) actionBarCustomView
                .findViewById(R.id.init_loading_progress);
        syncErrorIcon = (ImageView) actionBarCustomView.findViewById(R.id.sync_error);

        actionBar.setCustomView(actionBarCustomView, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout toLayout = (LinearLayout) findViewById(R.id.share_to_layout);

        this.emptyView = (TextView) findViewById(R.id.share_list_edit_empty_view);
        emptyView.setMovementMethod(LinkMovementMethod.getInstance());

        // Focus starts on this container rather than on the recipients field.
        toLayout.setFocusable(true);
        toLayout.setFocusableInTouchMode(true);
        toLayout.requestFocus();

        // listview
        this.listView = (TouchInterceptor) findViewById(R.id.share_list_edit_listview);
        // A zero cache color hint is transparent, so the list background shows while scrolling.
        listView.setCacheColorHint(0);
        listView.setEmptyView(emptyView);

        View footerView = LayoutInflater.from(this).inflate(R.layout.note_share_guide, null);
        // The guide footer is added as not selectable, so taps on it reach neither list listener.
        listView.addFooterView(footerView, null, false);
        listView.setFooterDividersEnabled(false);
        shareAdapter = new ShareListAdapter(this, buildShareList(),
                itemClickListener);

        listView.setAdapter(shareAdapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // A tap acts only on failed items; retryShareItem ignores every other status.
                retryShareItem((ShareItem) shareAdapter.getItem(position));
            }
        });

        listView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                currentItem = (ShareItem) shareAdapter.getItem(position);
                // The menu is rebuilt for this item's status before the dialog shows it.
                buildMenuOptions();
                optionsDialog.showDialog();
                return true;
            }
        });

        recipientsInput = (MultiAutoCompleteTextView) findViewById(R.id.to);

        InputFilter[] filters = {
                GNotesShareListEditActivity.inputFilter
        };
        // The static inputFilter replaces any filters the field already had.
        recipientsInput.setFilters(filters);
        EmailAddressValidator v = new EmailAddressValidator();
        // Rfc822Tokenizer splits the field into comma-separated address tokens for autocompletion.
        recipientsInput.setTokenizer(new Rfc822Tokenizer());
        recipientsInput.setAdapter(contactsAdapter);
        recipientsInput.setValidator(v);
        recipientsInput
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Picking a suggestion adds every address now in the field at once,
                        // without the checks in validateAndAddRecipients.
                        addRecipients();
                    }
                });
        recipientsInput.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Returns false in both branches so the editor's own handling of the action still
                // runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateAndAddRecipients();
                    return false;
                }
                return false;
            }
        });

        // The spinner shows until loadCallback reports how the load ended.
        this.loadingProgress.setVisibility(View.VISIBLE);
        this.syncErrorIcon.setVisibility(View.GONE);

        // Both refreshes use the map as it is at this point. The loaded shares appear when
        // loadCallback replaces the map and refreshes again.
        this.refreshList();

        this.loadTask = this.shareTaskFactory.createLoadTask(this.note.sid,
                this.loadCallback);
        this.loadTask.execute();
        this.refreshList();
    }

    private void showSyncFailedToast() {
        // Without a network the toast says so; otherwise the general sync-failure message is
        // shown.
        if (!CommonUtils.isNetworkAvailable(this.app)) {
            Toast.makeText(this, getString(R.string.network_unabled), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.toast_share_sync_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses the trimmed field text into addresses with EmailAddress.parse.
     */
    private static EmailAddress[] getRecipients(TextView view) {
        String text = view.getText().toString().trim();
        EmailAddress[] mailList = EmailAddress.parse(text);

        return mailList;
    }

    private void returnToNoteList() {
        this.app.setState(8);
        Intent intent = new Intent(this, GNotesListActivity.class);
        // CLEAR_TOP closes activities above an existing note list, and this screen finishes as
        // well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Only addresses not yet in sharesByEmail become items. Each new item is put in the map before
     * the next address is checked, so an address repeated in one input is added once. Each item
     * starts as a pending editor share stamped with the current time and starts its own add task;
     * the field is then cleared.
     */
    final void addRecipients() {
        this.inputMethodManager.hideSoftInputFromWindow(
                this.recipientsInput.getWindowToken(), 0);
        EmailAddress[] recipients = getRecipients(this.recipientsInput);

        for (EmailAddress recipient : recipients) {
            if (!this.sharesByEmail.containsKey(recipient.getAddress())) {
                ShareItem item = new ShareItem();
                item.name = recipient.getName();
                item.email = recipient.getAddress();
                if (this.contactPhotos.containsKey(item.email)) {
                    item.photo = this.contactPhotos.get(item.email);
                }
                item.noteSid = this.note.sid;
                item.role = ShareRole.EDITOR;
                item.status = 1;
                item.createdTime = System.currentTimeMillis();
                this.sharesByEmail.put(item.email, item);
                this.addShareItem(item.noteSid, item.email);
            }
        }
        this.refreshList();
        this.recipientsInput.setText("");
    }

    /**
     * The empty view follows the size of sharesByEmail, not the size of the built list.
     */
    final protected void refreshList() {
        this.listView.reset();
        this.shareAdapter.setItems(this.buildShareList());
        if (this.sharesByEmail.size() > 0) {
            this.emptyView.setVisibility(View.GONE);
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Items with no photo take the photo and name of a matching contact, and the entry for the
     * signed-in account is flagged self, which removeShareItem checks. Both changes are made in
     * place on the map's items. Entries with an empty email are left out.
     */
    private List<ShareItem> buildShareList() {
        List<ShareItem> newlist = new ArrayList<>();
        for (String email : this.sharesByEmail.keySet()) {
            if (StringUtils.isEmpty(email)) {
                continue;
            }
            if (this.sharesByEmail.get(email).photo == null) {

                Contact contact = this.contactsAdapter.findContact(email);
                if (contact != null) {
                    this.sharesByEmail.get(email).photo = contact
                            .getPhoto();
                    this.sharesByEmail.get(email).name = contact
                            .getName();
                }
            }
            if (StringUtils.isEqual(email, this.app.getAccount().getEmail())) {
                this.sharesByEmail.get(email).self = true;
            }
            newlist.add(this.sharesByEmail.get(email));
        }

        // Order comes from ShareItem.COMPARATOR, because HashMap key order is not defined.
        Collections.sort(newlist, ShareItem.COMPARATOR);
        return newlist;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press finishes the activity; the key is still passed to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Status 0 and the OWNER role make removeShareItem refuse to remove this row.
     */
    private ShareItem createOwnerItem() {
        ShareItem owner = new ShareItem();
        owner.role = ShareRole.OWNER;
        owner.noteSid = this.note.sid;
        owner.status = 0;
        owner.email = this.app.getAccount().getEmail();
        return owner;
    }

    final void updateShareItem(String shareId, String email) {
        // The list is refreshed first, so the item's pending status shows while the task runs.
        refreshList();
        this.updateTask = this.shareTaskFactory.createUpdateTask(shareId, email,
                this.updateCallback);
        this.updateTask.execute();
    }

    final void addShareItem(String noteId, String email) {
        // The size already counts an item that addRecipients has just put in the map. With ten
        // entries, a new one gives 11, so the toast shows and no task starts, while the item stays
        // in the map as pending.
        boolean limited = this.sharesByEmail.size() > 10;
        if (limited) {
            Toast.makeText(this, R.string.share_limit_played,
                    Toast.LENGTH_LONG).show();
        }
        if (!limited) {
            this.refreshList();
            this.addTask = this.shareTaskFactory.createAddTask(noteId, email,
                    this.addCallback);
            this.addTask.execute();
        }
    }

    private void updateSyncStatus(int status) {
        // Any status other than 4 or 5 leaves both indicators as they are.
        switch (status) {
            case 4:
                this.loadingProgress.setVisibility(View.GONE);
                this.syncErrorIcon.setVisibility(View.GONE);
                break;
            case 5:
                this.loadingProgress.setVisibility(View.GONE);
                this.syncErrorIcon.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void handleItemAction(ShareItem item) {

        // Pending items (1) and items whose add failed (2) are dropped from the map with no task
        // started. Any other item is marked pending and sent through an update task with its share
        // id.
        if (item.status == 1
                || item.status == 2) {
            this.sharesByEmail.remove(item.email);
            this.refreshList();
        } else {
            this.sharesByEmail.get(item.email).status = 1;
            this.updateShareItem(item.id, item.email);
        }

    }

    private void validateAndAddRecipients() {
        // The packed form of the parsed addresses is written to the debug log before the check.
        Logger.debug(TAG, "getPackedAddresses = "
                + EmailAddress.pack(EmailAddress.parse(this.recipientsInput.getText().toString().trim())));
        boolean valid;
        // One invalid address marks the field with an error and blocks the add. A valid field that
        // parses to no addresses gets its own error.
        if (!EmailAddress.isAllValid(this.recipientsInput.getText().toString().trim())) {
            this.recipientsInput.setError(getString(R.string.message_compose_error_invalid_email));
            valid = false;
        } else {
            valid = true;
        }
        if (!valid) {
            Toast.makeText(this, getString(R.string.message_compose_error_invalid_email),
                    Toast.LENGTH_LONG).show();
        } else if (getRecipients(this.recipientsInput).length == 0) {
            this.recipientsInput.setError(getString(R.string.message_compose_error_no_recipients));
            Toast.makeText(this, getString(R.string.message_compose_error_no_recipients),
                    Toast.LENGTH_LONG).show();
        } else {
            addRecipients();
        }
    }

    private void retryShareItem(ShareItem item) {
        // Status 2 is retried as an add and status 3 as an update, with the entry set back to
        // pending (1) first. Other statuses do nothing.
        if (item.status == 2) {
            this.sharesByEmail.get(item.email).status = 1;
            this.addShareItem(item.noteSid, item.email);
        } else if (item.status == 3) {
            this.sharesByEmail.get(item.email).status = 1;
            this.updateShareItem(item.id, item.email);
        }
    }

    private void removeShareItem(ShareItem item) {
        // Owner rows cannot be removed, the user's own row needs confirmation through
        // removeDialog, and any other row is handled at once.
        if (item.role == ShareRole.OWNER) {
            Toast.makeText(this, R.string.toast_share_owner_remove, Toast.LENGTH_SHORT).show();
        } else if (item.self) {
            this.itemToRemove = item;
            this.removeDialog.showDialog();
        } else {
            this.handleItemAction(item);
        }
    }

    private void buildMenuOptions() {
        // Status 2 offers both labels, status 3 only the retry label, and every other status only
        // the remove label.
        this.menuOptions.clear();
        if (this.currentItem.status == 2) {
            this.menuOptions.add(this.shareOptions[0]);
            this.menuOptions.add(this.shareOptions[1]);
        } else if (this.currentItem.status == 3) {
            this.menuOptions.add(this.shareOptions[1]);
        } else {
            this.menuOptions.add(this.shareOptions[0]);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
        // A failure in Tracker.startSession is logged and does not stop the activity from
        // starting.
        try {
            Tracker.startSession(this);
        } catch (Exception e) {
            Logger.error(GNotesShareListEditActivity.TAG, e.toString(), e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
        // FlurryAgent.onEndSession closes the analytics session when the screen stops.
        FlurryAgent.onEndSession(this);
    }
}
