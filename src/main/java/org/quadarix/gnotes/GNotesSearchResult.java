/*
 * Shows notes that match a search query in a list and opens the chosen note in
 * GNotesDetailActivity. Queries arrive as ACTION_SEARCH intents in onCreate or onNewIntent. Each
 * is saved under the "query" key in the default SharedPreferences and run by search, which hands a
 * new cursor to the one NoteSearchAdapter. onResume runs the saved query again, so the list is
 * rebuilt each time the screen returns to the front. An ACTION_VIEW intent instead forwards
 * straight to the note it names and closes this screen.
 */
package org.quadarix.gnotes;

import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v7.app.ActionBar;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import org.quadarix.activities.CommonActivity;
import org.quadarix.gnotes.b.NoteSearchAdapter;
import org.quadarix.gnotes.d.Logger;
import org.quadarix.gnotes.g.NoteCounter;
import org.quadarix.gnotes.q.StringUtils;

public class GNotesSearchResult extends CommonActivity {

    /**
     * The last query searched; openNote sends it to the detail screen as the "user_query" extra.
     */
    private String query = "";

    private ListView resultList;

    NoteSearchAdapter resultAdapter;

    /**
     * Null when the adapter is built in onCreate; search replaces it with each new result cursor.
     */
    private Cursor resultCursor;

    private ImageButton searchButton;

    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_search_list);

        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        // Custom title bar: the left button closes this screen and the right one opens the system
        // search dialog again.
        View actionBarCustomView = View.inflate(GNotesSearchResult.this,
                R.layout.title_bar_two_btn, null);
        View returnButton = actionBarCustomView
                .findViewById(R.id.title_bar_btn_left);
        returnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        searchButton = (ImageButton) actionBarCustomView
                .findViewById(R.id.title_bar_btn_right);
        searchButton.setImageResource(R.drawable.title_bar_search);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchRequested();
            }
        });
        TextView TitleText = (TextView) actionBarCustomView
                .findViewById(R.id.title_bar_title);
        TitleText.setText(R.string.search_result_title);

        actionBar.setCustomView(actionBarCustomView, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        resultList = (ListView) findViewById(R.id.result_list);

        // The adapter starts with a null cursor, so rows appear only after search sets one.
        resultAdapter = new NoteSearchAdapter(this, resultCursor);
        resultList.setAdapter(resultAdapter);

        resultList.setOnItemClickListener(new OnItemClickListener() {

            // The fourth argument, named index, is the row id the adapter reports, and it is
            // passed on as the note id.
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int id,
                    long index) {
                openNote(index);
            }
        });

        Intent intent = getIntent();
        String action = intent.getAction();

        // A picked suggestion arrives as ACTION_VIEW with the note id as the last path segment of
        // its data. The note is opened and this screen finishes without showing results.
        if (Intent.ACTION_VIEW.equals(action)) {
            Long noteId = Long.valueOf(intent.getData().getLastPathSegment());
            this.query = intent.getStringExtra("user_query");
            this.openNote(noteId);
            finish();
        }

        if (Intent.ACTION_SEARCH.equals(action)) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // The query is saved so that onResume, which runs right after onCreate and on every
            // later return, can search it again.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("query", query).commit();
            search(query);
        }

    }

    /**
     * A null id still starts the detail screen, but with no action or data, only the query extra.
     */
    private void openNote(Long noteId) {
        Intent intent = new Intent(getBaseContext(), GNotesDetailActivity.class);
        if (noteId != null) {
            intent.setAction(Intent.ACTION_VIEW);
            // The id becomes the URI's path segment, the same form onCreate reads back with
            // getLastPathSegment.
            intent.setData(ContentUris.withAppendedId(Uri.EMPTY, noteId));
        }
        intent.putExtra("user_query", query);
        startActivity(intent);
    }

    private void search(String query) {
        this.query = query;

        // notes in these folders are left out of the results
        ArrayList<Long> hiddenFolderIds = app.getFolderManager().getHiddenFolderIds();
        // Builds one "folder_id <> ?" clause per hidden folder, joined with "and". For hidden ids
        // 3 and 7 it yields " folder_id <> ?  and  folder_id <> ? " with args {"3", "7"}, so notes
        // in either folder are dropped.
        StringBuffer exclude = new StringBuffer();
        String[] args = new String[hiddenFolderIds.size()];
        int i = 0;
        int j = 0;
        for (j = 0, i = 0; j < hiddenFolderIds.size(); j++) {
            long folderId = hiddenFolderIds.get(j);
            // i counts passes so no "and" comes before the first clause; the empty check also
            // keeps it off a buffer that holds nothing yet.
            if (i++ != 0 && !StringUtils.isEmpty(exclude.toString())) {
                exclude.append(" and ");
            }
            exclude.append(" folder_id");
            exclude.append(" <> ? ");
            args[j] = folderId + "";
        }
        // With no hidden folders, the selection and its arguments are both null, so no folder
        // filter is applied.
        if (StringUtils.isEmpty(exclude.toString())) {
            resultCursor = NoteCounter.searchNotes(this.app.getDatabase(), query, null,
                    null, sortOrder);

        } else {
            resultCursor = NoteCounter.searchNotes(this.app.getDatabase(), query, exclude.toString(),
                    args, sortOrder);

        }
        resultAdapter.setCursor(resultCursor);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logger.debug("GNotesSearchResult", "new Intent");
        super.onNewIntent(intent);
        String action = intent.getAction();

        if (Intent.ACTION_SEARCH.equals(action)) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("query", query).commit();
            search(query);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("GNotesSearchResult", "On resume");
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(this);
        @SuppressWarnings("unused")
        String query = sp.getString("query", "");
        // An empty string is searched when no query has been saved yet.
        search(sp.getString("query", ""));
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.app.scheduleDelayedTask();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EasyTracker's activityStart and activityStop are paired in onStart and onStop for screen
        // tracking.
        EasyTracker.getInstance().activityStart(this);
    }


    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

}
