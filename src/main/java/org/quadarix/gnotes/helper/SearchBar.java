/*
 * Controls a find bar with a query field, a search button and up/down buttons, plus a static
 * helper that highlights matches in text. The constructor wires five listener classes that read
 * and write this object's queryText and listener. Typing copies the text into queryText.
 * Submitting fires onClose, then onSearch, and swaps to up/down, which call onPrevious or onNext.
 */
package org.quadarix.gnotes.helper;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.util.ViewUtils;
import org.quadarix.widget.IconTextView;

public class SearchBar {
    static final String TAG = SearchBar.class.getSimpleName();
    private View rootView;
    SearchListener listener;
    private EditText queryEditText;
    private IconTextView upButton;
    private IconTextView downButton;
    private IconTextView searchButton;
    private boolean showNavButtons = true;
    /**
     * Shared with the listener classes; null until showQuery or the first text change sets it, and
     * the submit handlers call isEmpty on it.
     */
    String queryText;

    public SearchBar(View root) {
        rootView = root;
        queryEditText = (EditText) rootView.findViewById(R.id.query_et);
        upButton = (IconTextView) rootView.findViewById(R.id.query_up);
        downButton = (IconTextView) rootView.findViewById(R.id.query_down);
        searchButton = (IconTextView) rootView.findViewById(R.id.query_btn);

        queryEditText.setOnEditorActionListener(new SearchEditorActionListener(this));
        queryEditText.addTextChangedListener(new SearchTextWatcher(this));
        upButton.setOnClickListener(new SearchUpClickListener(this));
        downButton.setOnClickListener(new SearchDownClickListener(this));
        searchButton.setOnClickListener(new SearchButtonClickListener(this));
    }

    public final void setSearchListener(SearchListener callback) {
        this.listener = callback;
    }

    public final void setShowNavButtons(boolean show) {
        showNavButtons = show;
    }

    public final void showQuery(String query) {
        this.queryText = query;
        rootView.setVisibility(View.VISIBLE);
        // setText fires SearchTextWatcher, which copies the text back into queryText and calls
        // updateNavButtons(true).
        queryEditText.setText(queryText);
        queryEditText.requestFocus();
        updateNavButtons(true);
        ViewUtils.showKeyboardDelayed(queryEditText, 200L);
    }

    public final boolean hide() {
        if (isShowing()) {
            // Clearing the field also triggers SearchTextWatcher; notifyHidden then tells the
            // listener onClose.
            queryText = "";
            queryEditText.setText("");
            rootView.setVisibility(View.GONE);
            notifyHidden();
            ViewUtils.hideKeyboard(queryEditText);
            return true;
        }
        return false;
    }

    /**
     * true shows only the search button while a query is edited. false hides it and, if nav
     * buttons are enabled, shows up and down.
     */
    void updateNavButtons(boolean searching) {
        searchButton.setVisibility(searching ? View.VISIBLE : View.GONE);
        if (showNavButtons) {
            downButton.setVisibility(searching ? View.GONE : View.VISIBLE);
            upButton.setVisibility(searching ? View.GONE : View.VISIBLE);
        }
    }

    public final boolean isShowing() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * The submit handlers call this as well as hide, so onClose fires on every search too.
     */
    final void notifyHidden() {
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * Each match is replaced by a same-length copy carrying a background color span, so the text
     * is unchanged while matches are painted. Example: query "ab" over "xAbyab" marks "Ab" and
     * "ab", because case is ignored. Any error is logged and stops further highlighting.
     */
    public static void highlightMatches(String query, Editable editable, int color) {
        try {
            Pattern compile = compileQuery(query);
            Matcher matcher = compile.matcher(editable);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                CharSequence subSequence = editable.subSequence(start, end);
                SpannableStringBuilder to = new SpannableStringBuilder(subSequence);
                to.setSpan(new BackgroundColorSpan(color), 0, subSequence.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                editable.replace(start, end, to);
            }
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage() + ", str = " + query, e);
        }
    }

    /**
     * The query is treated as a regular expression, so "a.c" also matches "abc". The second
     * compile in the catch can still throw, which lands in highlightMatches' catch.
     */
    private static Pattern compileQuery(String query) {
        Pattern patternQuery;
        try {
            patternQuery = Pattern.compile(query, Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException e) {
            // Retry with the first character escaped
            patternQuery = Pattern.compile("\\" + query, Pattern.CASE_INSENSITIVE);
        }
        return patternQuery;
    }
}
