/*
 * Runs the app as a user would start it and prints what the first screen shows. Notes given in the
 * start.notes system property are inserted into the app's database first. launch resolves the
 * manifest's launcher activity, builds it, builds the activity it starts next, and idles the main
 * looper so both are laid out. The test then prints the screen's class, toolbar title, note count,
 * one line per visible row and, when shown, the empty-state texts. TagsEditTest reuses launch to
 * reach the notes list.
 */
package org.quadarix.gnotes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.constants.Constants.Kind;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): the launcher activity from the manifest, then the screen it starts,
 * printing what the notes list shows. -Dstart.notes="First note|Second note" saves those notes
 * first; without it the database is empty.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        GNotesApplication app = (GNotesApplication) RuntimeEnvironment.getApplication();
        // The pipe is escaped because split takes a regex. "A|B" gives two notes; the default ""
        // splits to a single empty string, which the isEmpty check skips, so no note is saved.
        for (String text : System.getProperty("start.notes", "").split("\\|")) {
            if (!text.isEmpty()) {
                Note2 note = new Note2();
                note.userId = app.getAccountId();
                note.kind = Kind.TEXT;
                // A literal backslash-n in the property becomes a real line break, so a note with
                // several lines fits on one command line.
                note.content = text.replace("\\n", "\n");
                // Created and modified times are the same instant, as for a note that has never
                // been edited.
                note.createdTime = note.modifiedTime = System.currentTimeMillis();
                Note2.insert(note, app.getDatabase());
            }
        }
        Activity screen = launch();
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Title: " + ((TextView) toolbar.findViewById(R.id.title)).getText());
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.collectionView);
        // The count comes from the adapter, but the loop below prints only the rows laid out as
        // children, so a long list can print fewer rows than this count.
        System.out.println("Notes (" + list.getAdapter().getItemCount() + "):");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + describe(list.getChildAt(i)));
        }
        View empty = screen.findViewById(R.id.note_list_empty__list);
        // The empty-state texts are printed only while that view is visible.
        if (empty.getVisibility() == View.VISIBLE) {
            System.out.println("Empty state: " + texts(empty));
        }
    }

    /** The launcher from the manifest, then the screen it starts, laid out. */
    static Activity launch() throws Exception {
        // Limiting the launcher query to this package makes resolveActivity return this app's
        // launcher.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(main, 0).activityInfo.name;
        Activity first = Robolectric.buildActivity(activityClass(launcher), main).setup().get();
        // The launcher's own screen is not returned; the activity it starts during setup is built
        // from that same intent, so its extras reach the second screen.
        Intent next = shadowOf(first).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                activityClass(next.getComponent().getClassName()), next).setup().get();
        // idleFor advances the looper's clock by one second and runs what is due, so delayed posts
        // and list loads finish before the views are read.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(name);
    }

    private static String describe(View row) {
        StringBuilder sb = new StringBuilder();
        // The ids cover both row layouts, list and grid, in the order title, content, time; each
        // row uses only the ids it holds.
        for (int id : new int[]{R.id.list_title, R.id.grid_title, R.id.list_content, R.id.grid_notes, R.id.list_time, R.id.grid_time}) {
            TextView view = (TextView) row.findViewById(id);
            if (view != null && view.getVisibility() == View.VISIBLE && view.getText().length() > 0) {
                // Only visible views with text are kept; they are joined with " | " and their line
                // breaks flattened so every row prints on one line.
                sb.append(sb.length() > 0 ? " | " : "").append(view.getText().toString().replace('\n', ' '));
            }
        }
        return sb.toString();
    }

    /**
     * Walks the tree depth first: a TextView gives its text, a visible ViewGroup joins the
     * non-empty texts of its visible children with " / ", and any other view gives "".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof android.view.ViewGroup && view.getVisibility() == View.VISIBLE) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    String t = texts(child);
                    if (!t.isEmpty()) {
                        sb.append(sb.length() > 0 ? " / " : "").append(t);
                    }
                }
            }
        }
        return sb.toString();
    }
}
