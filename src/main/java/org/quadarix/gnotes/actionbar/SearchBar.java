/*
 * Builds a search field inside the activity's toolbar and wires its controls: the back icon
 * finishes the activity, the clear button empties the field, and every edit is forwarded through
 * SearchTextWatcher to the single SearchListener. ClearClickListener and SearchTextWatcher read
 * searchInput, clearButton and listener directly, which is why those fields are package-private.
 * The activity must already contain a Toolbar with id toolbar when the constructor runs.
 */
package org.quadarix.gnotes.actionbar;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.gnotes.util.ViewUtils;

public final class SearchBar {

  private Toolbar toolbar;

  EditText searchInput;

  View clearButton;

  SearchListener listener;

  public SearchBar(AppCompatActivity activity) {
    toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
    LayoutInflater inflater = activity.getLayoutInflater();
    View searchBar = inflater.inflate(R.layout.actionbar_search_layout, null);
    searchInput = (EditText) searchBar.findViewById(R.id.search_input);
    clearButton = searchBar.findViewById(R.id.clear_btn);

    toolbar.addView(searchBar);

    toolbar.setNavigationOnClickListener(new NavigationClickListener(this, activity));
    toolbar.setNavigationIcon(ViewUtils.getTintedDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha,
        ThemeHelper.getIconColorPrimary(activity)));
    clearButton.setOnClickListener(new ClearClickListener(this));

    searchInput.addTextChangedListener(new SearchTextWatcher(this));
    // Focus goes to the input at once, so the user can type without tapping it.
    searchInput.requestFocus();
  }

  public final void setListener(SearchListener listener) {
    this.listener = listener;
  }

  public final void setText(String text) {
    searchInput.setText(text);
  }

  public final String getText() {
    return searchInput.getText().toString();
  }

}
