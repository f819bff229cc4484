/*
 * Lets the user set up a single-note home screen widget: pick one of five background colors, look
 * through the account's notes in a list, or start a new note, then confirm or cancel. Choices are
 * kept per widget in a private preferences file named after this class, under color_<id> and
 * note_id_<id>, which the widget provider reads back when drawing. onCreate sets a cancelled
 * result first and loads earlier choices, onResume fills the note list, and saveConfig writes the
 * choices, redraws the widget and finishes with RESULT_OK. Subclasses override saveConfig to
 * redraw through a provider of their own size.
 */
package org.quadarix.gnotes;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.quadarix.activities.CommonActivity;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.data.NoteColumn;
import org.quadarix.gnotes.helper.StorageChecker;
import org.quadarix.gnotes.lock.AppLock;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.widget.IconTextView;
import org.quadarix.widget.SelectableAppCompatButton;

public class GNotesSingleNotesWidgetConfiguration extends
        CommonActivity implements View.OnClickListener {

    /**
     * Stays 0 unless the launching intent carries EXTRA_APPWIDGET_ID; 0 is also
     * AppWidgetManager.INVALID_APPWIDGET_ID, the default used when reading it, so onCreate treats
     * 0 as having no widget to configure.
     */
    protected int appWidgetId = 0;
    /**
     * A stored color code, not a resource or ARGB value: one of the values in colorIndexes, which
     * the provider maps to a background drawable.
     */
    protected int color;
    /**
     * Empty string means no note id has been stored for this widget yet, the same default onCreate
     * uses when reading preferences.
     */
    protected String noteId = "";

    NotesAdapter adapter;

    // Opens the detail screen to create a new note, then saves this widget's configuration.
    static void addNewNote(GNotesSingleNotesWidgetConfiguration configuration) {
        new StorageChecker();
        // When storage is unavailable nothing happens, not even saving the configuration.
        if (StorageChecker.checkStorageAvailable(configuration)) {
            Intent intent = new Intent(configuration, GNotesDetailActivity.class);
            intent.setAction(Intent.ACTION_INSERT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
            // The detail screen gets the widget id, and only then does saveConfig run, which
            // finishes this activity.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, configuration.appWidgetId);
            configuration.startActivity(intent);
            // saveConfig is overridable, so for a 1x1 or 4x4 subclass this redraws that widget
            // size.
            configuration.saveConfig();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so every view inflated afterwards uses it.
        setTheme(ThemeHelper.getDefaultThemeRes());
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.gnotes_single_note_widget_config);
        // needsDbUpdate comes from CommonActivity; while it is set, the launching intent is handed
        // to the application object and this screen closes without reading extras or building
        // views.
        if (this.needsDbUpdate) {
            app.setPendingIntent(getIntent());
            finish();
            return;
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.appWidgetId);
            // Until saveConfig runs the result stays RESULT_CANCELED, so backing out tells the
            // widget host the widget was not configured, and the host drops a newly placed widget.
            setResult(RESULT_CANCELED, resultValue);
        }
        if (this.appWidgetId == 0) {
            finish();
        }
        initViews();
        DisplayMetrics metrics = CommonUtils.getDisplayMetrics2(this);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is 93% of the shorter screen side, so the dialog fits in either orientation:
        // on a 1080x1920 screen that is (int)(1080 * 0.93) = 1004 px.
        params.width = (int) (Math.min(width, height) * 0.93);
        getWindow().setAttributes(params);
        SharedPreferences prefs =
                getSharedPreferences(GNotesSingleNotesWidgetConfiguration.class.getSimpleName(),
                        Context.MODE_PRIVATE);
        // Reopening the configuration for an existing widget restores its saved color and note; a
        // new widget starts with colorIndexes[0].
        color = prefs.getInt("color_" + appWidgetId, colorIndexes[0]);
        noteId = prefs.getString("note_id_" + appWidgetId, "");
    }

    /**
     * Views that show the selection mark for each color, in the order green, yellow, blue, pink,
     * gray; colorButtonIds and colorIndexes must keep this same order.
     */
    private int[] colorViewIds = new int[]{R.id.color_green,
            R.id.color_yellow, R.id.color_blue, R.id.color_pink,
            R.id.color_gray};

    private int[] colorButtonIds = new int[]{R.id.color_green_btn,
            R.id.color_yellow_btn, R.id.color_blue_btn, R.id.color_pink_btn,
            R.id.color_gray_btn};

    /**
     * Maps a position in that order to the stored color code: green 1, yellow 0, blue 4, pink 3,
     * gray 2. These are the codes the provider's background switch uses, so picking pink stores 3
     * and the widget is drawn with widget_single_pink_bg.
     */
    private int[] colorIndexes = new int[]{1, 0, 4, 3, 2};

    /**
     * Filled by initViews from colorViewIds; a slot stays null when the layout has no such view.
     */
    private IconTextView[] colorViews = new IconTextView[5];

    private void initViews() {
        int length = colorViewIds.length;
        for (int i = 0; i < length; ++i) {
            IconTextView cv = (IconTextView) findViewById(colorViewIds[i]);
            if (cv != null) {
                this.colorViews[i] = cv;
            }
        }

        // All five color buttons share this activity's onClick, which tells them apart by view id.
        for (int b : this.colorButtonIds) {
            View btn = findViewById(b);
            if (btn != null) {
                btn.setOnClickListener(this);
            }
        }

        RecyclerView listView = (RecyclerView) findViewById(android.R.id.list);
        // The adapter is created even when the layout has no list view, so onResume can always
        // hand it notes.
        adapter = new NotesAdapter(this);
        // Stable ids rely on NotesAdapter returning a fixed id per row from getItemId.
        adapter.setHasStableIds(true);
        if (listView != null) {
            listView.setLayoutManager(new LinearLayoutManager(this));
            listView.setAdapter(adapter);
        }

        SelectableAppCompatButton btnConfirm = (SelectableAppCompatButton) findViewById(android.R.id.button1);
        if (btnConfirm != null) {
            btnConfirm.setVisibility(View.VISIBLE);
            btnConfirm.setText(R.string.ok);
            btnConfirm.setOnClickListener(new WidgetSaveClickListener(this));
        }
        SelectableAppCompatButton btnCancel = (SelectableAppCompatButton) findViewById(android.R.id.button2);
        if (btnCancel != null) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(R.string.cancel);
            btnCancel.setOnClickListener(new WidgetCancelClickListener(this));
        }
    }

    /**
     * Reverses colorIndexes: it finds the position whose code equals color and marks only that
     * view as selected, giving every other view the plain round background. A code not in the
     * table falls back to position 0, green. Example: color 4 is found at position 2, so the blue
     * view is marked.
     */
    final void updateColorSelection() {
        int colorIdx = 0;
        int c = color;
        int i = 0;
        int length = this.colorIndexes.length;
        while (i < length) {
            if (this.colorIndexes[i] == c) {
                colorIdx = i;
                break;
            }
            ++i;
        }
        i = 0;
        for (length = this.colorViews.length; i < length; ++i) {
            IconTextView view = this.colorViews[i];
            view.setText(i == colorIdx ? R.string.ic_svg_selected : R.string.ic_svg_round_bg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The note list is rebuilt on each resume, not only on creation.
        updateColorSelection();

        // Each id from the app lock becomes one folder_id <> ? term, joined with and, so notes
        // whose folder_id equals any of these ids are left out. With ids 7 and 9 the selection
        // reads folder_id <> ? and folder_id <> ?, with args "7" and "9".
        ArrayList<Long> list =
                AppLock.getInstance().getUnlockedNoteIds();
        StringBuffer sbfSql = new StringBuffer();
        String[] args = new String[list.size()];
        for (int i = 0, len = list.size(); i < len; ++i) {
            long id = list.get(i);
            // The first term gets no and; after it the buffer is never empty, so every later term
            // does.
            if (i != 0
                    && !TextUtils.isEmpty(sbfSql.toString())) {
                sbfSql.append(" and ");
            }
            sbfSql.append(" ").append(NoteColumn.folder_id.getQualifiedName());
            sbfSql.append(" <> ? ");
            args[i] = String.valueOf(id);
        }

        List<Note2> noteList = null;
        // An empty lock list gives an empty selection, which is passed as null so the query
        // returns all of the account's notes.
        if (TextUtils.isEmpty(sbfSql.toString())) {
            noteList =
                    Note2.queryByUser(app.getAccountId(), null, null, null, GNotesApplication
                            .getInstance().getDatabase());
        } else {
            noteList =
                    Note2.queryByUser(app.getAccountId(), sbfSql.toString(), args, null,
                            GNotesApplication.getInstance().getDatabase());
        }
        // The query is given no order; the list order comes from Note2.MODIFIED_COMPARATOR.
        Collections.sort(noteList, Note2.MODIFIED_COMPARATOR);

        adapter.setNotes(noteList);
    }

    /**
     * Writes the color and note id under this widget's keys, redraws the widget so it shows the
     * choice at once, then replaces the cancelled result with RESULT_OK and closes. The analytics
     * event is sent after finish, with the note_2x2 label.
     */
    protected void saveConfig() {
        getSharedPreferences(GNotesSingleNotesWidgetConfiguration.class.getSimpleName(),
                Context.MODE_PRIVATE).edit().putInt(
                        "color_" + appWidgetId, color).apply();
        // The note id goes through saveNoteId, which writes to the same preferences file that the
        // provider reads.
        saveNoteId(app, "note_id_" + appWidgetId, noteId);
        GnotesSingleNotesWidgetProvider.updateWidget(this, AppWidgetManager.getInstance(app),
                this.appWidgetId);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.appWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
        GoogleAnalyticsHelper.sendEvent("widget", "add", "note_2x2");
    }

    /**
     * Stores a note id under any key in the per-widget file; callers build the key as
     * note_id_<widgetId>.
     */
    public static void saveNoteId(Context context, String key, String noteId) {
        SharedPreferences prefs =
                context.getSharedPreferences(GNotesSingleNotesWidgetConfiguration.class
                        .getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, noteId);
        editor.apply();
    }

    /**
     * Clears only the note id key, leaving color_<id> in the file.
     */
    public static void removeNoteId(Context context, int appWigetId) {
        SharedPreferences prefs =
                context.getSharedPreferences(GNotesSingleNotesWidgetConfiguration.class
                        .getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("note_id_" + appWigetId);
        editor.apply();
    }

    @Override
    public void onClick(View v) {
        // Each color button stores the code at its position in colorIndexes and refreshes the
        // marks; clicks from any other view change nothing.
        switch (v.getId()) {
            case R.id.color_green_btn:
                this.color = colorIndexes[0];
                updateColorSelection();
                break;
            case R.id.color_yellow_btn:
                this.color = colorIndexes[1];
                updateColorSelection();
                break;
            case R.id.color_blue_btn:
                this.color = colorIndexes[2];
                updateColorSelection();
                break;
            case R.id.color_pink_btn:
                this.color = colorIndexes[3];
                updateColorSelection();
                break;
            case R.id.color_gray_btn:
                this.color = colorIndexes[4];
                updateColorSelection();
                break;
        }
    }
}
