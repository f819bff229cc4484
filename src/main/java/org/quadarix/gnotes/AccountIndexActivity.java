/*
 * Shows the account settings list. onCreate sets up the action bar and fills a ListView with two
 * AccountIndexItem entries built by createListItems. The second entry's type depends on whether
 * the application already has a sync account. Item clicks and the home button are handled by
 * separate listener classes given this activity, and the back key sets result code 8 before
 * finishing.
 */
package org.quadarix.gnotes;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import org.quadarix.activities.CommonActivity;
import org.quadarix.gnotes.actionbar.ActionBarHelper;

public class AccountIndexActivity extends CommonActivity {
    private GNotesApplication application;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_setting_index);
        application = (GNotesApplication) getApplication();
        ActionBarHelper actionBarHelper = new ActionBarHelper(this);
        actionBarHelper.attach(getSupportActionBar());
        actionBarHelper.setHomeClickListener(new AccountIndexHomeClickListener(this));
        actionBarHelper.setTitle(R.string.account_index_title);

        listView = (ListView) findViewById(R.id.account_index_listview);

        // The adapter receives the activity twice, once as context and once as owner, along with
        // the list built once here.
        listView.setAdapter(new AccountIndexAdapter(this, this, createListItems()));

        listView.setOnItemClickListener(new AccountIndexItemClickListener(this));
    }

    /*
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Sets result code 8 for the caller and finishes. Repeats from a held key do not run
            // this again.
            setResult(8);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // create list data
    // ///////////////////////////////////////////////////////////////////////////

    private List<AccountIndexItem> createListItems() {
        // The sign-in state is read once, when the list is built.
        boolean signedIn = application.getAccount().hasSyncAccount();

        List<AccountIndexItem> items = new ArrayList<AccountIndexItem>();
        AccountIndexItem item = null;
        item = new AccountIndexItem(this);
        item.iconRes = R.drawable.ic_account_index_sbj;
        item.titleRes = R.string.server_account_label;
        // The server entry always has type 3 and a summary saying a connection is needed.
        item.itemType = 3;
        item.summaryRes = R.string.server_needs_connecting;
        items.add(item);

        item = new AccountIndexItem(this);
        item.iconRes = R.drawable.ic_account_index_email;
        item.titleRes = R.string.account_index_email;
        item.summaryRes = R.string.account_index_email_summary;
        // The email entry is type 2 when a sync account exists and type 1 otherwise; its icon,
        // title and summary are the same either way.
        if (signedIn) {
            item.itemType = 2;
        } else {
            item.itemType = 1;
        }
        items.add(item);

        return items;
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance()
                .activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance()
                .activityStop(this);
    }
}
