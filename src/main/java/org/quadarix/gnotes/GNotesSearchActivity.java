/*
 * Searches the current account's notes and shows matches in a list, with an empty-state view.
 * ACTION_VIEW intents open the given note in the detail screen and close this one. ACTION_SEARCH
 * intents, at creation or later, save the query to default preferences and run search. search
 * turns the folder ids from AppLock into "folder_id <> ?" conditions, so notes in those folders
 * are left out of the cursor from Note2.searchCursor. The search bar text is saved with instance
 * state and put back on recreation.
 */
package org.quadarix.gnotes;

import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.quadarix.activities.CommonActivity;
import org.quadarix.gnotes.actionbar.SearchBar;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.lock.AppLock;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.widget.noteList.NoteListCollectionView;

public class GNotesSearchActivity extends CommonActivity {
  private SearchBar searchHelper;
  private NoteListCollectionView resultsView;

  private TextView emptyTextView;
  /**
   * Holds the last query. openNote passes it as the user_query extra so the detail screen receives
   * the search text.
   */
  private String query = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    ThemeHelper.applyNoActionBarTheme(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search_layout);

    searchHelper = new SearchBar(this);
    searchHelper.setListener(new SearchCallback(this));

    resultsView = (NoteListCollectionView) findViewById(R.id.collectionView);
    resultsView.setItemClickListener(new SearchItemClickListener(this));

    View emptyView = findViewById(R.id.empty_view);
    emptyTextView = (TextView) emptyView.findViewById(R.id.empty_text);
    resultsView.setEmptyView(emptyView);
    resultsView.changeLayerStyle(NoteListCollectionView.LayerStyle.LIST);

    Intent intent = getIntent();
    String action = intent.getAction();
    // The note id is the last path segment of the data URI. A non-numeric segment makes
    // Long.valueOf throw NumberFormatException.
    if (Intent.ACTION_VIEW.equals(action)) {
      Uri uri = intent.getData();
      String idStr = uri.getLastPathSegment();
      Long id = Long.valueOf(idStr);
      query = intent.getStringExtra("user_query");

      openNote(id);
      finish();
    }

    if (Intent.ACTION_SEARCH.equals(action)) {
      // This local variable hides the field. search() stores it into the field.
      String query = intent.getStringExtra(SearchManager.QUERY);
      // apply() writes the preference in the background without blocking the search.
      PreferenceManager
          .getDefaultSharedPreferences(this)
          .edit()
          .putString(SearchManager.QUERY,
              query).apply();

      search(query);
    }

    // On recreation the saved text is restored into the search bar instead of running an empty
    // search; a system search keeps its results.
    if (savedInstanceState != null) {
      String last_search_str = savedInstanceState.getString("last_search_string");
      if (!TextUtils.isEmpty(last_search_str)) {
        searchHelper.setText(last_search_str);
      }
    }
    else if (!Intent.ACTION_SEARCH.equals(action)) {
      search("");
    }

  }

  /**
   * With a null id, no action or data is set, so the detail activity starts without a note URI.
   */
  void openNote(Long id) {
    Intent noteIntent = new Intent(this, GNotesDetailActivity.class);
    if (id != null) {
      noteIntent.setAction(Intent.ACTION_VIEW);
      // The id becomes the last path segment, which is the form onCreate reads back from
      // ACTION_VIEW intents.
      noteIntent.setData(ContentUris.withAppendedId(Uri.EMPTY, id));
    }
    noteIntent.putExtra("user_query", query);
    startActivity(noteIntent);
  }

  void search(String query) {
    this.query = query;
    // An empty query clears the results and hides the empty-state text, since no match failed.
    if (TextUtils.isEmpty(this.query)) {
      resultsView.notifyDataChanged(null, 4, true,
          true);
      emptyTextView.setVisibility(View.INVISIBLE);
    }
    else {
      emptyTextView.setVisibility(View.VISIBLE);
      AppLock.getInstance();
      // Each id here adds one condition to the selection built below.
      ArrayList<Long> ids = AppLock.getUnlockedNoteIds();

      // Exclude notes of the listed folders from the search
      StringBuffer buffer = new StringBuffer();
      String[] idStrs = new String[ids.size()];
      // With ids [5, 9] the loop builds " folder_id <> ?  and  folder_id <> ? " with arguments
      // {"5", "9"}. Because the conditions are joined by "and", a note in any listed folder is
      // left out.
      for (int i = 0, n = ids.size(); i < n; i++) {
        long id = ids.get(i);
        // The separator goes only between conditions, never before the first one.
        if (i != 0 && !TextUtils.isEmpty(buffer.toString())) {
          buffer.append(" and ");
        }
        buffer.append(" folder_id").append(" <> ? ");
        idStrs[i] = String.valueOf(id);
      }

      Cursor searchCursor;
      // With no ids the selection is empty, so the search covers all notes of the account.
      if (TextUtils.isEmpty(buffer.toString())) {
        searchCursor = Note2.searchCursor(app.getAccountId(), query,
            null, null, GNotesApplication.getInstance().getDatabase());
      }
      else {
        searchCursor = ((Note2.searchCursor(app.getAccountId(), query,
            buffer.toString(), idStrs, GNotesApplication.getInstance().getDatabase())));
      }

      resultsView.notifyDataChanged(searchCursor, 4,
          true, true);
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    AppLog.debug("GNotesSearchActivity", "new Intent");
    super.onNewIntent(intent);
    String action = intent.getAction();
    if (Intent.ACTION_SEARCH.equals(action)) {
      String query = intent.getStringExtra(SearchManager.QUERY);
      PreferenceManager
          .getDefaultSharedPreferences(this)
          .edit()
          .putString(SearchManager.QUERY,
              query).apply();

      search(query);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // onCreate restores this text into the search bar when the activity is recreated.
    outState.putString("last_search_string", searchHelper.getText());
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onPause() {
    super.onPause();
    app.scheduleDelayedTask();
  }
}
