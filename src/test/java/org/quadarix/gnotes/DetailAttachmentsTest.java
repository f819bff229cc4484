/*
 * Tests GNotesDetailActivity under Robolectric on the paths that bring files into a note: a
 * gallery photo, a camera photo, a file chosen in FileBrowserActivity, a recorded voice memo and a
 * contact. It also covers playing, opening and saving attachments that a note already has. Tests
 * open the editor either through NoteNavigator (openFromList) or with a direct intent (open). The
 * ActivityController stays in a field so that closeAndReadAttachments can pause that same activity
 * and then read the attachments back by the editor's id. Outgoing intents are captured with
 * shadowOf(activity) and answered with receiveResult. The main looper is stepped by idle and
 * waitFor while background work finishes, and test files are written under the external storage
 * directory with fileIn.
 */
package org.quadarix.gnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quadarix.gnotes.actionbar.AttachType;
import org.quadarix.gnotes.adapter.holder.item.AttachHolder;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.constants.Constants.BtnActionType;
import org.quadarix.gnotes.constants.Constants.FileType;
import org.quadarix.gnotes.constants.Constants.Kind;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.files.FileStats;
import org.quadarix.gnotes.framework.navigation.NoteNavigator;
import org.quadarix.gnotes.util.AttachmentUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Attachments, voice memos and sharing out, each started from the note editor the way its
 * buttons start them; each ends with the note's attachments read back from the database.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailAttachmentsTest {

    /**
     * This is set by open(), and every later helper and controller call uses it, so a test must
     * open the editor before anything else.
     */
    private ActivityController<GNotesDetailActivity> controller;

    @Before
    public void setUp() {
        // These are the storage, microphone and contacts permissions that the attach, record and
        // contact paths need.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
        // The recorder and the player are bound services: let binding create them.
        System.setProperty("robolectric.bindRealServices", "true");
        // AttachmentUtils keeps the application it first saw; each test has a new one.
        ReflectionHelpers.setStaticField(AttachmentUtils.class, "application",
                GNotesApplication.getInstance());
    }

    @After
    public void tearDown() {
        // The property is cleared so that it does not carry over to other test classes in the same
        // JVM.
        System.clearProperty("robolectric.bindRealServices");
    }

    private static GNotesDatabaseHelper db() {
        return GNotesApplication.getInstance().getDatabase();
    }

    private static long user() {
        return GNotesApplication.getInstance().getAccountId();
    }

    private static void idle() {
        // This advances the main looper's clock by 300 ms and runs every task that falls due
        // within it, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Runs the main looper until the condition holds, while background work finishes. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 200 rounds, each a 10 ms real sleep plus 300 ms of looper time.
        // That is about 2 s of wall time and 60 s of looper time. The final assertion makes a
        // timeout fail the test instead of letting it go on.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private GNotesDetailActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume. The idle that follows runs
        // the work posted during those steps.
        controller = Robolectric.buildActivity(GNotesDetailActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /** The add button of the notes list (id 0) or a tap on a listed note. */
    private GNotesDetailActivity openFromList(long noteId) {
        // A plain Activity is the context that NoteNavigator starts from. The intent it started is
        // then replayed into the detail activity, so the editor gets exactly the intent the
        // navigator builds.
        final Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        new NoteNavigator(() -> list).openNote(noteId, Kind.TEXT);
        return open(shadowOf(list).getNextStartedActivity());
    }

    private static List<Attachment2> attachmentsOf(GNotesDetailActivity activity) {
        // The editor's id is looked up with findByReminder, the same id that the tests pass in
        // from reminderId. If no note has been saved yet, the result is an empty list, not null.
        Note2 note = Note2.findByReminder(activity.noteEditor.getNoteId(), user(), db());
        return note == null ? new ArrayList<Attachment2>()
                : Attachment2.listByNote(note.noteId, user(), db());
    }

    /** Leaving the screen saves the note; its attachments are read back. */
    private List<Attachment2> closeAndReadAttachments() {
        // Pausing is what makes the editor save. The idle lets that save reach the database before
        // the read.
        controller.pause();
        idle();
        return attachmentsOf(controller.get());
    }

    /** The attach button in the editor's bar, then the row for the type in its menu. */
    private void chooseAttachType(AttachType type) {
        controller.get().findViewById(R.id.ic_attachment).performClick();
        ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        ListView rows = popup.getListView();
        for (int i = 0; i < rows.getCount(); i++) {
            // The menu rows hold the AttachType constants themselves, so the identity comparison
            // picks the row for the requested type.
            if (rows.getItemAtPosition(i) == type) {
                shadowOf(rows).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no " + type + " in the attach menu");
    }

    /** The editor's row for the attachment of that name (null: any attachment). */
    private AttachHolder attachmentRow(String fileName) {
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.collection_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows that have not been laid out give a null holder. They fail the instanceof test
            // and are skipped, so only visible rows can be found.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder instanceof AttachHolder && (fileName == null
                    || fileName.equals(((AttachHolder) holder).fileName.getText().toString()))) {
                return (AttachHolder) holder;
            }
        }
        return null;
    }

    private static File fileIn(File dir, String name, byte[] bytes) throws Exception {
        // The directory is created if needed, and an existing file of that name is overwritten.
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    private static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    /** A note holding the files as attachments of the types their names give. */
    private static Note2 noteWith(File... files) {
        Note2 note = new Note2();
        note.userId = user();
        note.kind = Kind.TEXT;
        note.content = "Files";
        Note2.insert(note, db());
        for (File file : files) {
            Attachment2 a = new Attachment2();
            a.noteId = note.noteId;
            a.userId = user();
            // The type comes from the file name alone, so the extension decides it.
            a.fileType = org.quadarix.gnotes.files.FileUtils.getFileType(file.getName());
            a.localPath = file.getAbsolutePath();
            a.fileName = file.getName();
            // This needs the file to exist already; java.io.File.length gives 0 for a file that is
            // missing.
            a.size = file.length();
            Attachment2.insert(a, db());
        }
        return note;
    }

    /**
     * Image bytes are decoded from Base64 with flag 0, which is DEFAULT. Both photo tests write
     * them.
     */
    private static final byte[] PNG = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0);

    @Test
    public void photoFromTheGalleryIsAttached() throws Exception {
        GNotesDetailActivity activity = openFromList(0);
        chooseAttachType(AttachType.PHOTO);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // The picked photo is handed back as a file: Uri pointing into DCIM.
        File photo = fileIn(new File(storage(), "DCIM"), "beach.png", PNG);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // The attachment shows up in the database before the screen is left, so the test waits for
        // the background import instead of idling once.
        waitFor(() -> !attachmentsOf(activity).isEmpty());

        List<Attachment2> saved = closeAndReadAttachments();
        assertEquals(1, saved.size());
        assertEquals(FileType.PHOTO, saved.get(0).fileType);
        assertEquals("beach.png", saved.get(0).fileName);
    }

    @Test
    public void photoTakenWithTheCameraIsAttached() throws Exception {
        GNotesDetailActivity activity = openFromList(0);
        activity.findViewById(R.id.ic_camera).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());

        // The camera writes where the editor asked.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the picture at the path the editor put in EXTRA_OUTPUT.
        File taken = new File(output.getPath());
        fileIn(taken.getParentFile(), taken.getName(), PNG);
        // The result carries no data, so the editor has to find the picture at the output path it
        // chose.
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        idle();

        List<Attachment2> saved = closeAndReadAttachments();
        assertEquals(1, saved.size());
        assertEquals(FileType.PHOTO, saved.get(0).fileType);
        assertTrue(new File(saved.get(0).localPath).length() > 0);
        // The attachment's file must have content while the original capture file is gone.
        assertTrue(!taken.exists());
    }

    @Test
    public void fileChosenInTheFileBrowserIsAttached() throws Exception {
        // The file is made before the browser opens so that it appears in the listing.
        fileIn(new File(storage(), "Documents"), "minutes.txt", "Minutes".getBytes("UTF-8"));
        GNotesDetailActivity activity = openFromList(0);
        chooseAttachType(AttachType.ATTACH);
        ListView kinds = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // Row 2 of the attach-kind dialog is the one that starts the file browser; the test
        // depends on that position.
        shadowOf(kinds).performItemClick(2);
        Intent browse = shadowOf(activity).getNextStartedActivityForResult().intent;

        // The browser is built from the very intent the editor started, and its result code and
        // intent are forwarded back to the editor unchanged.
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, browse)
                .setup().get();
        clickRow(browser, "Documents");
        clickRow(browser, "minutes.txt");
        // Tapping a file finishes the browser with that file as its result.
        assertTrue(browser.isFinishing());
        shadowOf(activity).receiveResult(browse, shadowOf(browser).getResultCode(),
                shadowOf(browser).getResultIntent());
        idle();

        List<Attachment2> saved = closeAndReadAttachments();
        assertEquals(1, saved.size());
        assertEquals("minutes.txt", saved.get(0).fileName);
        // A .txt name is filed as OTHER, not as a photo or voice type.
        assertEquals(FileType.OTHER, saved.get(0).fileType);
    }

    private static void clickRow(FileBrowserActivity browser, String name) {
        ListView rows = (ListView) browser.findViewById(android.R.id.list);
        for (int i = 0; i < rows.getCount(); i++) {
            // Browser rows are FileStats items, matched by their name field. Folders and files are
            // matched alike.
            if (name.equals(((FileStats) rows.getItemAtPosition(i)).name)) {
                shadowOf(rows).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no " + name + " in the browser");
    }

    @Test
    public void voiceMemoIsRecordedIntoTheNote() throws Exception {
        // Block counts are registered for the storage path (100000 total, 50000 free, 50000
        // available), so StatFs queries on it see free space.
        ShadowStatFs.registerStats(storage(), 100000, 50000, 50000);
        // The recorder shortcut on the home screen.
        GNotesDetailActivity activity = open(new Intent(RuntimeEnvironment.getApplication(),
                GNotesDetailActivity.class).setAction(Intent.ACTION_INSERT)
                .setData(Uri.parse("custom:" + BtnActionType.RECORDER.ordinal())));
        // The recording must be running before the test looks for its temporary file.
        waitFor(() -> activity.recordHelper.isRecordingActive());

        // What the microphone wrote: four seconds of sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // Exactly one temporary take must exist under tmp in the app's music directory. It is
        // overwritten with 4096 zero bytes, and the saved attachment must have that same length.
        File[] takes = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "tmp")
                .listFiles();
        assertEquals(1, takes.length);
        fileIn(takes[0].getParentFile(), takes[0].getName(), new byte[4096]);
        activity.onBackPressed();   // stops the recording and keeps it
        // A null name matches any attachment row, so this waits until the recorded memo is listed.
        waitFor(() -> attachmentRow(null) != null);

        List<Attachment2> saved = closeAndReadAttachments();
        assertEquals(1, saved.size());
        assertEquals(FileType.VOICE, saved.get(0).fileType);
        assertEquals(4096, new File(saved.get(0).localPath).length());
    }

    @Test
    public void voiceAttachmentPlaysAndPauses() throws Exception {
        File memo = fileIn(new File(storage(), "Music"), "memo.m4a", new byte[2048]);
        // The 60000 ms duration is registered for this file's exact path, so the player can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(memo.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The note is opened by its reminderId, the same id that attachmentsOf later looks up.
        GNotesDetailActivity activity = openFromList(noteWith(memo).reminderId);
        // The play button shows this glyph while the memo is playing.
        String pause = activity.getString(R.string.ic_svg_play_pause);

        AttachHolder row = attachmentRow("memo.m4a");
        // Tapping the row starts playback through the bound player service.
        row.itemView.performClick();
        // Step the main looper only until the player is bound and playing.
        for (int i = 0; i < 20 && !pause.contentEquals(row.playButton.getText()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(pause, row.playButton.getText().toString());

        // Tapping the button while playing pauses the memo and turns the glyph back to play.
        row.playButton.performClick();
        assertEquals(activity.getString(R.string.ic_svg_play), row.playButton.getText().toString());
        // Playback leaves the note with its single attachment.
        assertEquals(1, closeAndReadAttachments().size());
    }

    @Test
    public void attachmentOpensInAnotherApp() throws Exception {
        File plan = fileIn(new File(storage(), "Documents"), "plan.pdf", "%PDF".getBytes("UTF-8"));
        // The .q9z extension has no known type, which is why the tap below leads to a chooser.
        File notes = fileIn(new File(storage(), "Documents"), "notes.q9z", new byte[16]);
        GNotesDetailActivity activity = openFromList(noteWith(plan, notes).reminderId);

        attachmentRow("plan.pdf").itemView.performClick();
        // A known type opens directly, as ACTION_VIEW with its MIME type and the file's own path.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(plan.getAbsolutePath(), view.getData().getPath());

        // An unknown type: the user picks the app.
        attachmentRow("notes.q9z").itemView.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the view intent, and that inner intent still points at the original
        // file.
        Intent offered = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(notes.getAbsolutePath(), offered.getData().getPath());
        // Opening attachments leaves both of them on the note.
        assertEquals(2, closeAndReadAttachments().size());
    }

    @Test
    public void attachmentIsSavedElsewhere() throws Exception {
        File plan = fileIn(new File(storage(), "Documents"), "plan.pdf", "%PDF-1.4".getBytes("UTF-8"));
        File saved = new File(storage(), "Saved");
        // The target folder must exist before the browser opens, so that it can be chosen there.
        saved.mkdirs();
        GNotesDetailActivity activity = openFromList(noteWith(plan).reminderId);

        // The row's save button starts the file browser to choose where the copy goes.
        attachmentRow("plan.pdf").saveButton.performClick();
        Intent browse = shadowOf(activity).getNextStartedActivityForResult().intent;
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, browse)
                .setup().get();
        clickRow(browser, "Saved");
        // Confirm finishes the browser while Saved is the open folder, and its result goes back to
        // the editor.
        browser.findViewById(R.id.btn_confirm).performClick();
        shadowOf(activity).receiveResult(browse, shadowOf(browser).getResultCode(),
                shadowOf(browser).getResultIntent());
        File copy = new File(saved, "plan.pdf");
        // The copy is written in the background, so the test waits for the file before comparing
        // lengths.
        waitFor(copy::exists);

        assertEquals(plan.length(), copy.length());
        assertEquals(1, closeAndReadAttachments().size());
    }

    /** The device's contacts: one person with a phone number and an address. */
    public static final class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            // The cursor takes the caller's projection, so every row must have as many values as
            // that projection has columns: three for a contact, one for a phone or email row. A
            // contact query has the path /contacts/7, which gives the single contact row. Any path
            // not listed gets an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            String path = uri.getPath();
            if (path.startsWith("/contacts")) {
                cursor.addRow(new Object[] {7L, "Ann Lee", 1});
            } else if (path.startsWith("/data/phones")) {
                cursor.addRow(new Object[] {"555-0100"});
            } else if (path.startsWith("/data/emails")) {
                cursor.addRow(new Object[] {"ann@example.com"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only queries are answered; type, insert, delete and update do nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactIsInsertedIntoTheNote() {
        ProviderInfo info = new ProviderInfo();
        // Registered under ContactsContract.AUTHORITY, so resolver queries to the contacts URIs
        // reach this provider.
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(Contacts.class).create(info);
        GNotesDetailActivity activity = openFromList(0);
        activity.findViewById(R.id.note_editor_composite).requestFocus();

        activity.findViewById(R.id.detail_toolbar_layout).findViewById(R.id.btn_contact).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
        controller.pause().stop();   // the contacts app is in front
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // The activity comes back to the front and is then paused again, which saves the note with
        // the inserted contact.
        controller.restart().resume();
        controller.pause();
        idle();

        Note2 saved = Note2.findByReminder(activity.noteEditor.getNoteId(), user(), db());
        // The note content is the failure message, so a failed assertion shows what was actually
        // saved.
        assertTrue(saved.content, saved.content.contains("Ann Lee"));
        assertTrue(saved.content, saved.content.contains("555-0100"));
    }
}
