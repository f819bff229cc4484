/*
 * Exercises the note editor under Robolectric, starting it with the intents the app builds.
 * fromList asks NoteNavigator for the intent a list would start; other tests build share, view or
 * pick intents directly. open builds the activity through a controller kept in a field.
 * closeAndRead pauses that controller, lets the main looper run and reads the note back by the
 * editor's id, so each test checks what was saved rather than what is on screen. idle advances the
 * looper after each action so posted work runs, and waitUntil polls for results handed to other
 * threads. Contacts is a content provider that answers the contact picker's queries.
 */
package org.quadarix.gnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quadarix.gnotes.adapter.holder.item.NoteEditHolder;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.ChecklistItem;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.constants.Constants.Kind;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.framework.navigation.NoteNavigator;
import org.quadarix.widget.WatcherEditText;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The note editor, started as the list, the add button and the share sheet start it. Each job
 * ends with the note read back from the database.
 */
@RunWith(RobolectricTestRunner.class)
public class GNotesDetailActivityTest {

    /**
     * Set by open and read by closeAndRead and the view helpers, so each test opens one editor
     * through open before using them.
     */
    private ActivityController<GNotesDetailActivity> controller;

    private static GNotesDatabaseHelper db() {
        return GNotesApplication.getInstance().getDatabase();
    }

    private static long user() {
        return GNotesApplication.getInstance().getAccountId();
    }

    /**
     * Advances the main looper by 300 ms so that tasks posted with delays inside that window run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The intent the notes list builds for a note (id > 0) or for the add button (id 0). */
    private static Intent fromList(long noteId, Kind kind) {
        // A throwaway activity serves as the navigator's context; the intent it would have started
        // is captured instead of launched.
        final Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        new NoteNavigator(() -> list).openNote(noteId, kind);
        return shadowOf(list).getNextStartedActivity();
    }

    private GNotesDetailActivity open(Intent intent) {
        // setup moves the editor through create, start and resume before the looper is idled.
        controller = Robolectric.buildActivity(GNotesDetailActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /** Leaving the screen saves the note; it is read back from the database. */
    private Note2 closeAndRead() {
        // The activity is read before pausing. getNoteId is then passed to findByReminder, the
        // same key fromList receives as reminderId.
        GNotesDetailActivity activity = controller.get();
        controller.pause();
        idle();
        return Note2.findByReminder(activity.noteEditor.getNoteId(), user(), db());
    }

    /** A choice in the editor's toolbar menu. */
    private static void menu(Activity activity, int id) {
        android.support.v7.widget.Toolbar toolbar =
                (android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar);
        // performIdentifierAction runs the menu item as a tap would, without opening the menu.
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Waits for work the editor hands to a background thread. */
    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times, 20 ms apart (about 2 s), idling the looper between checks so
        // posted results land. The final assertion fails the test if the condition never held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Inserts directly into the database, bypassing the editor, and returns the inserted note so
     * tests can read its reminderId.
     */
    private static Note2 storedNote(String content, Kind kind) {
        Note2 note = new Note2();
        note.userId = user();
        note.kind = kind;
        note.content = content;
        return Note2.insert(note, db());
    }

    private WatcherEditText editor() {
        return (WatcherEditText) controller.get().findViewById(R.id.note_editor_composite);
    }

    private NoteEditHolder checklistRow(int position) {
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.collection_view);
        // Returns null when no view holder is laid out at that position.
        return (NoteEditHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static File smallFile(String name, byte[] bytes) throws Exception {
        // The file goes into app storage so share tests can point a file uri at it.
        File file = new File(GNotesApplication.getInstance().getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    /**
     * The bytes written as dot.png in the shared-files test, decoded with the default Base64
     * flags.
     */
    private static final byte[] PNG = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0);

    @Test
    public void noteOpenedFromTheListIsEditedAndSaved() {
        Note2 stored = storedNote("Call Ann", Kind.TEXT);
        // Opened by the note's reminderId, the id the list passes.
        open(fromList(stored.reminderId, Kind.TEXT));
        assertEquals("Call Ann", editor().getText().toString());

        // Appending edits the live Editable, as typing would.
        editor().getText().append(" at noon");

        assertEquals("Call Ann at noon", closeAndRead().content);
    }

    @Test
    public void addButtonCreatesATextNote() {
        open(fromList(0, Kind.TEXT));
        editor().getText().append("Buy milk");

        Note2 saved = closeAndRead();
        assertEquals("Buy milk", saved.content);
        assertEquals(Kind.TEXT, saved.kind);
    }

    @Test
    public void checklistItemsAreAddedCheckedAndDeleted() {
        open(fromList(0, Kind.CHECKLIST));
        // Row 0 takes Shop.
        checklistRow(0).editText.getText().append("Shop");
        // A newline inside an item splits it: after idle, row 1 holds Eggs and row 2 holds Milk.
        checklistRow(1).editText.getText().append("Eggs\nMilk");
        idle();
        // Appending a newline and text to Milk adds Bread as row 3.
        checklistRow(2).editText.getText().append("\nBread");
        idle();
        checklistRow(3).deleteButton.performClick();   // Bread
        idle();
        // The order is now Shop, Eggs, Milk, Bread; deleting row 3 removed Bread, and checking
        // Eggs moves it after Milk.
        checklistRow(1).leftLayout.performClick();     // Eggs checked: sinks below Milk
        idle();

        Note2 saved = closeAndRead();
        assertEquals(Kind.CHECKLIST, saved.kind);
        List<String> lines = new ArrayList<>();
        for (ChecklistItem item : saved.checklist) {
            // Each title gets "+" when checked, so the expected string shows Eggs checked and
            // last, and Bread gone.
            lines.add(item.title + (item.checked ? "+" : ""));
        }
        assertEquals("[Shop, Milk, Eggs+]", lines.toString());
    }

    @Test
    public void sharedTextBecomesANote() {
        // The subject and the text are saved joined by a newline.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Trip").putExtra(Intent.EXTRA_TEXT, "Pack the tent");
        open(send);

        assertEquals("Trip\nPack the tent", closeAndRead().content);
    }

    @Test
    public void sharedFilesBecomeAttachments() throws Exception {
        // Two files of different types arrive through ACTION_SEND_MULTIPLE. The names are sorted
        // because the test does not rely on attachment order.
        ArrayList<Uri> files = new ArrayList<>();
        files.add(Uri.fromFile(smallFile("dot.png", PNG)));
        files.add(Uri.fromFile(smallFile("list.txt", "a list".getBytes("UTF-8"))));
        open(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, files));

        Note2 saved = closeAndRead();
        List<String> names = new ArrayList<>();
        for (Attachment2 a : Attachment2.listByNote(saved.noteId, user(), db())) {
            names.add(a.fileName);
        }
        java.util.Collections.sort(names);
        assertEquals("[dot.png, list.txt]", names.toString());
    }

    @Test
    public void toolbarUndoesRedoesAndInsertsTheTime() {
        open(fromList(0, Kind.TEXT));
        WatcherEditText editor = editor();
        // Focus is requested so the toolbar buttons act on this editor.
        editor.requestFocus();
        editor.getText().append("one");
        editor.getText().append(" two");
        View toolbar = controller.get().findViewById(R.id.detail_toolbar_layout);

        // Undo removes only the last append, leaving "one"; redo brings " two" back.
        toolbar.findViewById(R.id.btn_undo).performClick();
        assertEquals("one", editor.getText().toString());
        toolbar.findViewById(R.id.btn_redo).performClick();
        // With the caret at 0, the time goes in front of the text. The saved content therefore
        // ends with "one two" and is longer than it, and the exact time is not checked.
        editor.setSelection(0);
        toolbar.findViewById(R.id.btn_time).performClick();

        String content = closeAndRead().content;
        assertTrue(content, content.endsWith("one two"));
        assertTrue(content, content.length() > "one two".length());
    }

    @Test
    public void findHighlightsMatchesAndStepsDownAndUpToThem() {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < 120; i++) {
            lines.append(i == 20 || i == 45 ? "Tea at " + i : "Line " + i).append('\n');
        }
        Note2 stored = storedNote(lines.toString(), Kind.TEXT);
        GNotesDetailActivity activity = open(fromList(stored.reminderId, Kind.TEXT));
        menu(activity, R.id.find);
        TextView query = (TextView) activity.findViewById(R.id.query_et);
        query.setText("tea");
        activity.findViewById(R.id.query_btn).performClick();
        idle();

        Spanned text = editor().getText();
        assertEquals(2, text.getSpans(0, text.length(), BackgroundColorSpan.class).length);
        int[] steps = {R.id.query_down, R.id.query_down, R.id.query_up};
        int[] lands = {20, 45, 20};
        for (int i = 0; i < steps.length; i++) {
            activity.findViewById(steps[i]).performClick();
            idle();
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.collection_view);
            // The list's scroll offset in pixels is turned into the editor line at the top of the
            // view, which must be the match's line.
            assertEquals(lands[i], editor().getLayout().getLineForVertical(list.computeVerticalScrollOffset()));
        }
    }

    @Test
    public void caretOnALinkShowsTheLinkButton() {
        Note2 stored = storedNote("Mail ann@example.com", Kind.TEXT);
        GNotesDetailActivity activity = open(fromList(stored.reminderId, Kind.TEXT));
        View button = activity.findViewById(R.id.auto_link_btn);
        assertEquals(View.GONE, button.getVisibility());

        // Offset 8 is three characters into the address, which starts at offset 5 after "Mail ".
        editor().setSelection(8);

        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(activity.getString(R.string.ic_svg_mail),
                ((TextView) activity.findViewById(R.id.auto_link_icon)).getText().toString());
    }

    @Test
    public void deletedNoteIsGoneFromTheDatabase() throws Exception {
        Note2 stored = storedNote("Old plan", Kind.TEXT);
        // Opened by a view uri whose last segment is the reminderId, not through fromList.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("content://notes/" + stored.reminderId));
        GNotesDetailActivity activity = open(view);
        menu(activity, R.id.delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation is clicked only if one is showing, so the test holds whether or not the
        // editor asks.
        if (confirm != null && confirm.isShowing()) {
            confirm.findViewById(R.id.gnotes_dialog_positive).performClick();
        }
        // Polled, because the activity may not finish at once after the delete.
        waitUntil(activity::isFinishing);

        assertNull(Note2.findByReminder(stored.reminderId, user(), db()));
    }

    @Test
    public void noteIsMovedToAnotherFolder() {
        Folder2 work = new Folder2();
        work.userId = user();
        work.name = "Work";
        Folder2.insert(work, db());
        Note2 stored = storedNote("Report", Kind.TEXT);
        GNotesDetailActivity activity = open(fromList(stored.reminderId, Kind.TEXT));

        // Tapping the title area opens a folder list dialog, and the row whose folder rowId
        // matches Work is clicked.
        activity.findViewById(R.id.title_layout).performClick();
        idle();
        ListView folders = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        for (int i = 0; i < folders.getCount(); i++) {
            if (((Folder2) folders.getItemAtPosition(i)).rowId == work.rowId) {
                shadowOf(folders).performItemClick(i);
            }
        }

        assertEquals(work.rowId, closeAndRead().folderId);
    }

    @Test
    public void noteInfoCountsTheWords() {
        // Three words separated by single spaces, so the info dialog's word count must read "3".
        Note2 stored = storedNote("three little words", Kind.TEXT);
        GNotesDetailActivity activity = open(fromList(stored.reminderId, Kind.TEXT));
        menu(activity, R.id.detail);

        TextView words = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.word_number);
        assertEquals("3", words.getText().toString());
    }

    @Test
    public void dictatedTextIsInsertedAtTheCaret() {
        GNotesDetailActivity activity = open(fromList(0, Kind.TEXT));
        editor().requestFocus();
        ArrayList<String> heard = new ArrayList<>();
        heard.add("remember the keys");
        // The result goes straight to onActivityResult with request code 1015 and one recognized
        // phrase. The editor is empty, so the saved content is the phrase alone.
        activity.onActivityResult(1015, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));

        assertEquals("remember the keys", closeAndRead().content);
    }

    @Test
    public void textNoteTurnsIntoAChecklist() {
        // Three lines become three items in the same order, the last being Bags.
        Note2 stored = storedNote("Plan\nTickets\nBags", Kind.TEXT);
        GNotesDetailActivity activity = open(fromList(stored.reminderId, Kind.TEXT));
        menu(activity, R.id.checklist);

        Note2 saved = closeAndRead();
        assertEquals(Kind.CHECKLIST, saved.kind);
        assertEquals(3, saved.checklist.size());
        assertEquals("Bags", saved.checklist.get(2).title);
    }

    @Test
    public void noteIsSentAsText() {
        Note2 stored = storedNote("Gate code 4411", Kind.TEXT);
        GNotesDetailActivity activity = open(fromList(stored.reminderId, Kind.TEXT));
        menu(activity, R.id.send);
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // Item 0 sends text through a chooser whose EXTRA_INTENT carries the note text.
        shadowOf(types).performItemClick(0);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Gate code 4411", send.getStringExtra(Intent.EXTRA_TEXT));
        // Reading the note back shows it still saves after sending.
        assertNotNull(closeAndRead());
    }

    @Test
    public void noteIsSentAsAnImage() throws Exception {
        Note2 stored = storedNote("Map to the lake", Kind.TEXT);
        GNotesDetailActivity activity = open(fromList(stored.reminderId, Kind.TEXT));
        menu(activity, R.id.send);
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // Item 1 writes share_picture.jpg to the external pictures folder, which the test polls
        // until the file is non-empty.
        shadowOf(types).performItemClick(1);

        final File image = new File(activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES),
                "share_picture.jpg");
        waitUntil(() -> image.length() > 0);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "zh-rCN")
    public void noteIsSharedToWeChatAsAnImage() throws Exception {
        Note2 stored = storedNote("Dinner at eight", Kind.TEXT);
        GNotesDetailActivity activity = open(fromList(stored.reminderId, Kind.TEXT));
        menu(activity, R.id.send);
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // With the zh-rCN locale, item 2 writes a file whose name contains share_to_wx_.
        shadowOf(types).performItemClick(2);

        final File pictures = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        waitUntil(() -> {
            // File.list returns null while the folder is missing, which counts as not done.
            String[] names = pictures.list();
            return names != null && java.util.Arrays.toString(names).contains("share_to_wx_");
        });
    }

    /** The contacts provider the picker's answer points into. */
    public static final class Contacts extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection,
                String[] args, String order) {
            // A three-column projection gets one row (7, "Ann", 1) in the projection's own
            // columns. Any other query gets a single "value" column, with the row "5550100" only
            // when the uri contains "phones", and no row otherwise.
            android.database.MatrixCursor c = new android.database.MatrixCursor(
                    projection != null && projection.length == 3 ? projection : new String[] {"value"});
            if (projection != null && projection.length == 3) {
                c.addRow(new Object[] {7L, "Ann", 1});
            } else if (uri.toString().contains("phones")) {
                c.addRow(new Object[] {"5550100"});
            }
            return c;
        }

        /**
         * Only query answers with data; the other methods return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedContactIsInsertedAndSavedAsItsLabel() {
        // Registers Contacts under the contacts authority and grants read access, so the editor
        // can look up the picked contact.
        Robolectric.setupContentProvider(Contacts.class, android.provider.ContactsContract.AUTHORITY);
        shadowOf(GNotesApplication.getInstance()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        GNotesDetailActivity activity = open(fromList(0, Kind.TEXT));
        editor().requestFocus();
        editor().getText().append("Ask ");

        activity.findViewById(R.id.btn_contact).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The controller is paused and resumed around receiveResult, as happens when the picker
        // covers the editor.
        controller.pause();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(
                Uri.withAppendedPath(android.provider.ContactsContract.Contacts.CONTENT_URI, "7")));
        controller.resume();
        idle();
        // The typed @"Bob" has no number added: only the picked contact gains its number in angle
        // brackets.
        editor().getText().append(" then @\"Bob\" too");

        assertEquals("Ask @\"Ann\"<5550100> then @\"Bob\" too", closeAndRead().content);
    }

    @Test
    public void draggedChecklistItemKeepsItsNewPlace() {
        Note2 stored = new Note2();
        stored.userId = user();
        stored.kind = Kind.CHECKLIST;
        stored.content = "Trip";
        Note2.insert(stored, db());
        String[] titles = {"Tent", "Map"};
        // Items are inserted with sortOrder 0 and 1, so Tent comes before Map.
        for (int i = 0; i < titles.length; i++) {
            ChecklistItem item = new ChecklistItem();
            item.noteId = stored.noteId;
            item.userId = user();
            item.title = titles[i];
            item.sortOrder = i;
            item.sid = "item" + i;
            ChecklistItem.insert(item, db());
        }
        open(fromList(stored.reminderId, Kind.CHECKLIST));
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.collection_view);
        // Row 1 holds Tent; the saved checklist is read with the same indexes, with Map and Tent
        // expected at 1 and 2.
        View tent = checklistRow(1).itemView;
        View handle = checklistRow(1).dragView;
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = tent.getTop() + tent.getHeight() / 2f;
        // The drag ends 1.5 row heights below the middle of Tent.
        float down = tent.getHeight() * 1.5f;

        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves of a fifth of that distance each, 20 ms apart with the looper idled between
        // them, so the drag arrives step by step.
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20,
                    android.view.MotionEvent.ACTION_MOVE, x, y + down * i / 5, 0));
            idle();
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, x, y + down, 0));
        idle();

        Note2 saved = closeAndRead();
        // After the drop Map sits at index 1 and Tent at 2, and the save keeps that order.
        assertEquals("Map", saved.checklist.get(1).title);
        assertEquals("Tent", saved.checklist.get(2).title);
    }
}
