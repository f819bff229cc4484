/*
 * Tests each kind of home-screen widget with Robolectric's AppWidgetManager shadow acting as the
 * host. A test creates a widget id, runs the configuration screen with ACTION_APPWIDGET_CONFIGURE
 * and that id, confirms through button1 or the toolbar's navigation button, and then inspects the
 * views the host applied for that id. Notes are written through the real editor, which saves when
 * paused, so widgets refresh through the same save path the app uses. The list widget's rows come
 * from WidgetService's factory, bound per widget id. The camera and gallery trampoline, launcher
 * shortcuts and the ongoing notification are covered the same way.
 */
package org.quadarix.gnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.constants.Constants.BtnActionType;
import org.quadarix.gnotes.constants.Constants.FileType;
import org.quadarix.gnotes.constants.FileConstants.AppFiles;
import org.quadarix.gnotes.lock.AppLock;
import org.quadarix.gnotes.prefs.AppPreferences;
import org.quadarix.gnotes.scrollwidget.AppWidgetScrollable;
import org.quadarix.gnotes.scrollwidget.GNotesScrollWidgetConfiguration;
import org.quadarix.gnotes.scrollwidget.WidgetManager;
import org.quadarix.gnotes.scrollwidget.WidgetService;
import org.quadarix.widget.WatcherEditText;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Home-screen widgets as a host runs them: placed through the host's AppWidgetManager, set up
 * in the configuration screen the provider info names, refreshed by the notes the editor saves;
 * clicks start the screens the code names. Launcher shortcuts and the ongoing notification.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenWidgetsTest {

    /**
     * The current test's application, taken fresh in setup.
     */
    private Application app;
    /**
     * Shadow of the application's AppWidgetManager; tests create widgets and read their applied
     * views through it.
     */
    private ShadowAppWidgetManager host;

    @Before
    public void freshSingletons() {
        // Singletons outlive the application of the test that made them; widget ids start at 1
        // again in each test.
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        // AppLock is reset and the new instance registers its screen-off receiver against the
        // current application.
        ReflectionHelpers.setStaticField(AppLock.class, "instance", null);
        AppLock.getInstance().registerScreenOffReceiver();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(WidgetManager.class, "widgets")).clear();
        app = RuntimeEnvironment.getApplication();
        // The host is taken after the resets, from this test's application.
        host = shadowOf(AppWidgetManager.getInstance(app));
    }

    @Test
    public void buttonBarWidgetButtonsStartTheScreensTheyName() {
        // Creates a widget for the provider with the given layout and returns its new id.
        int id = host.createWidget(GNotesAppWidgetProvider.class, R.layout.gnotes_appwidget);
        // Audio and storage permissions are granted before the configuration screen opens.
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO",
                "android.permission.READ_EXTERNAL_STORAGE");
        Activity config = configure(GNotesWidgetConfiguration.class, id);
        // button1 confirms the configuration and finishes the screen.
        config.findViewById(android.R.id.button1).performClick();
        assertTrue(config.isFinishing());

        View widget = host.getViewFor(id);
        // Each button's data is custom: plus a number. Buttons that go to the editor or the camera
        // trampoline use a BtnActionType ordinal, and the handwriting screen uses a FileType
        // value.
        assertClickStarts(widget, R.id.widget_one, GNotesDetailActivity.class, "custom:" + BtnActionType.ADD_NEW.ordinal());
        assertClickStarts(widget, R.id.widget_second, GNotesDetailActivity.class, "custom:" + BtnActionType.RECORDER.ordinal());
        assertClickStarts(widget, R.id.widget_third, GNotesPaintActivity.class, "custom:" + FileType.HAND_WRITE.value());
        assertClickStarts(widget, R.id.widget_fourth, GNotesAppWidgetActivity.class, "custom:" + BtnActionType.CAMERA.ordinal());
        // Home and settings are checked only by the class they start.
        assertClickStarts(widget, R.id.widget_btn_home, NotesListActivity.class, null);
        assertClickStarts(widget, R.id.widget_setting, GNotesWidgetConfiguration.class, null);
    }

    /** The widget's camera button: the trampoline screen it starts. */
    private ActivityController<GNotesAppWidgetActivity> cameraButton() {
        // Builds the intent the camera button sends, so no widget has to be placed.
        Intent camera = new Intent(app, GNotesAppWidgetActivity.class)
                .setData(android.net.Uri.parse("custom:" + BtnActionType.CAMERA.ordinal()));
        return Robolectric.buildActivity(GNotesAppWidgetActivity.class, camera).setup();
    }

    @Test
    public void cameraButtonMakesANoteWithThePhotoAndOpensIt() throws Exception {
        ActivityController<GNotesAppWidgetActivity> trampoline = cameraButton();
        // On setup the trampoline at once starts the image capture for a result.
        Intent capture = shadowOf(trampoline.get()).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The photo is written to the temp file the app reads after capture, with the parent
        // directory created first, because nothing else writes it in a test.
        java.io.File shot = AppFiles.getTmpPhotoFile();
        shot.getParentFile().mkdirs();
        java.nio.file.Files.write(shot.toPath(), new byte[]{1, 2, 3});

        // The result data is null, so the photo can only come from the temp file.
        shadowOf(trampoline.get()).receiveResult(capture, Activity.RESULT_OK, null);

        GNotesApplication gnotes = GNotesApplication.getInstance();
        List<Note2> notes = Note2.queryByUser(gnotes.getAccountId(), null, null, null, gnotes.getDatabase());
        assertEquals(1, notes.size());
        List<Attachment2> attachments = Attachment2.listByNote(notes.get(0).noteId, gnotes.getAccountId(), gnotes.getDatabase());
        assertEquals(FileType.PHOTO, attachments.get(0).fileType);
        Intent opened = shadowOf(trampoline.get()).getNextStartedActivity();
        assertEquals(GNotesDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The editor is opened on the new note's reminder id, parsed from the Uri's last segment.
        assertEquals(notes.get(0).reminderId, android.content.ContentUris.parseId(opened.getData()));
        assertTrue(trampoline.get().isFinishing());
    }

    @Test
    public void aCancelledCameraStoresNoNote() {
        ActivityController<GNotesAppWidgetActivity> trampoline = cameraButton();
        Intent capture = shadowOf(trampoline.get()).getNextStartedActivityForResult().intent;

        // After a cancel no note is stored, and the trampoline still finishes.
        shadowOf(trampoline.get()).receiveResult(capture, Activity.RESULT_CANCELED, null);

        GNotesApplication gnotes = GNotesApplication.getInstance();
        assertTrue(Note2.queryByUser(gnotes.getAccountId(), null, null, null, gnotes.getDatabase()).isEmpty());
        assertTrue(trampoline.get().isFinishing());
    }

    @Test
    public void aGalleryPickWithoutAPhotoStoresNoNote() {
        Intent photo = new Intent(app, GNotesAppWidgetActivity.class)
                .setData(android.net.Uri.parse("custom:" + BtnActionType.PHOTO.ordinal()));
        ActivityController<GNotesAppWidgetActivity> trampoline =
                Robolectric.buildActivity(GNotesAppWidgetActivity.class, photo).setup();
        // The photo action starts a content picker for a result rather than the camera.
        Intent gallery = shadowOf(trampoline.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

        // A picker that answers OK without a single picked Uri (e.g. a multiple selection).
        shadowOf(trampoline.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent());

        GNotesApplication gnotes = GNotesApplication.getInstance();
        assertTrue(Note2.queryByUser(gnotes.getAccountId(), null, null, null, gnotes.getDatabase()).isEmpty());
        assertTrue(trampoline.get().isFinishing());
    }

    @Test
    public void draggingAButtonToTheTopMakesItTheWidgetsFirstButton() {
        int id = host.createWidget(GNotesAppWidgetProvider.class, R.layout.gnotes_appwidget);
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO",
                "android.permission.READ_EXTERNAL_STORAGE");
        GNotesWidgetConfiguration config = (GNotesWidgetConfiguration) configure(GNotesWidgetConfiguration.class, id);
        RecyclerView list = (RecyclerView) config.findViewById(android.R.id.list);
        // Rows: label, the four chosen (new note, recorder, handwriting, camera), label, photo, paint, file.
        View paintRow = list.getChildAt(7);
        dragTo(list, paintRow, list.getChildAt(1));
        config.findViewById(android.R.id.button1).performClick();

        // Paint's button data uses its FileType value, unlike the ordinal-based buttons.
        assertClickStarts(host.getViewFor(id), R.id.widget_one, GNotesPaintActivity.class, "custom:" + FileType.PAINT.value());
        assertClickStarts(host.getViewFor(id), R.id.widget_second, GNotesDetailActivity.class, "custom:" + BtnActionType.ADD_NEW.ordinal());
    }

    @Test
    public void singleNoteWidgetsShowTheChosenNoteInTheChosenColourAndFollowItsEdits() {
        // The note is saved before any widget exists, so every configuration screen can list it.
        Note2 note = saveThroughEditor(null, "Shopping\nmilk");
        Class<?>[][] sizes = {
                {GnotesSingleNotesWidgetProvider.class, GNotesSingleNotesWidgetConfiguration.class},
                {GnotesSingleNotesWidgetProvider1x1.class, GNotesSingleNotesWidgetConfiguration1x1.class},
                {GnotesSingleNotesWidgetProvider4x4.class, GNotesSingleNotesWidgetConfiguration4x4.class}};
        List<Integer> ids = new ArrayList<>();
        for (Class<?>[] size : sizes) {
            // The views checked later are the ones the provider applies after configuration, for
            // example widget_text for the 1x1 size.
            int id = host.createWidget(provider(size[0]), R.layout.gnotes_single_note_widget_1x1);
            Activity config = configure(size[1], id);
            config.findViewById(R.id.color_blue_btn).performClick();
            RecyclerView notes = (RecyclerView) config.findViewById(android.R.id.list);
            notes.getChildAt(1).performClick();       // row 0 adds a note
            config.findViewById(android.R.id.button1).performClick();
            ids.add(id);
        }
        assertEquals("Shopping", text(host.getViewFor(ids.get(0)), R.id.title));
        assertEquals("milk", text(host.getViewFor(ids.get(0)), R.id.content));
        // ids.get(2) is the 4x4 widget, whose body background shows the blue colour picked in its
        // configuration.
        assertEquals(R.drawable.widget_single_blue_bg, shadowOf(host.getViewFor(ids.get(2))
                .findViewById(R.id.single_widget_body).getBackground()).getCreatedFromResId());

        // Editing the same note, with no widget call, must refresh all three widgets.
        saveThroughEditor(note, "Groceries\nmilk");

        assertEquals("Groceries", text(host.getViewFor(ids.get(0)), R.id.title));
        // The 1x1 widget shows the title in widget_text rather than title.
        assertEquals("Groceries", text(host.getViewFor(ids.get(1)), R.id.widget_text));
        assertEquals("Groceries", text(host.getViewFor(ids.get(2)), R.id.title));
        // A tap on the 1x1 text opens the note itself by its reminder id.
        Intent open = assertClickStarts(host.getViewFor(ids.get(1)), R.id.widget_text, GNotesDetailActivity.class, null);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(note.reminderId, android.content.ContentUris.parseId(open.getData()));
    }

    @Test
    public void listWidgetShowsTheFoldersNotesAndItsAddButtonOpensANewNote() {
        saveThroughEditor(null, "Call Ann");
        int id = host.createWidget(AppWidgetScrollable.class, R.layout.gnotes_appwidget_scrollable);
        Activity config = configure(GNotesScrollWidgetConfiguration.class, id);
        // The list widget's configuration is confirmed through the toolbar's navigation button,
        // not button1.
        clickNavigation(config);
        idle();

        View widget = host.getViewFor(id);
        assertEquals(app.getString(R.string.notesbooks_all_folder), text(widget, R.id.widget_header_text));
        // rows() prints its titles in list form, so a single note reads as its title in brackets.
        assertEquals("[Call Ann]", rows(bind(id)).toString());

        widget.findViewById(R.id.widget_header_add_btn).performClick();
        idle();
        // The header's add click starts from the application context, so the intent is taken from
        // the application shadow.
        Intent insert = shadowOf(app).getNextStartedActivity();
        assertEquals(GNotesDetailActivity.class.getName(), insert.getComponent().getClassName());
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        // The data matches the button bar's add-new action.
        assertEquals("custom:" + BtnActionType.ADD_NEW.ordinal(), insert.getDataString());
        assertClickStarts(widget, R.id.header_layout, NotesListActivity.class, null);
    }

    @Test
    public void listWidgetTakesInNewNotesButNotALockedFoldersNotes() {
        GNotesApplication gnotes = GNotesApplication.getInstance();
        Folder2 locked = new Folder2();
        locked.userId = gnotes.getAccountId();
        locked.name = "Private";
        // The note in the locked folder is inserted directly; the list widget must leave it out.
        locked.locked = true;
        Folder2.insert(locked, gnotes.getDatabase());
        Note2 secret = new Note2();
        secret.userId = gnotes.getAccountId();
        secret.folderId = locked.rowId;
        secret.content = "Bank PIN";
        Note2.insert(secret, gnotes.getDatabase());
        int id = host.createWidget(AppWidgetScrollable.class, R.layout.gnotes_appwidget_scrollable);
        clickNavigation(configure(GNotesScrollWidgetConfiguration.class, id));
        idle();
        // The same factory is kept and reloaded after the save, so the check shows that
        // onDataSetChanged picks up the new note without a fresh bind.
        RemoteViewsFactory rows = bind(id);
        assertEquals("[]", rows(rows).toString());

        saveThroughEditor(null, "Call Ann");

        assertEquals("[Call Ann]", rows(rows).toString());
    }

    @Test
    public void eachListWidgetsAddButtonMakesTheNoteInItsOwnFolder() {
        GNotesApplication gnotes = GNotesApplication.getInstance();
        Folder2 work = new Folder2();
        work.userId = gnotes.getAccountId();
        work.name = "Work";
        Folder2.insert(work, gnotes.getDatabase());
        Folder2 home = new Folder2();
        home.userId = gnotes.getAccountId();
        home.name = "Home";
        Folder2.insert(home, gnotes.getDatabase());
        // Two list widgets, each set up for a different folder.
        int workWidget = listWidgetShowing("Work");
        int homeWidget = listWidgetShowing("Home");
        assertEquals("Work", text(host.getViewFor(workWidget), R.id.widget_header_text));

        host.getViewFor(workWidget).findViewById(R.id.widget_header_add_btn).performClick();
        idle();
        // The note is saved through the exact intent the Work widget started, so its folder can
        // come only from that intent.
        Note2 note = saveInEditor(shadowOf(app).getNextStartedActivity(), "Call Ann");

        assertEquals(work.rowId, note.folderId);
        assertEquals("[Call Ann]", rows(bind(workWidget)).toString());
        assertEquals("[]", rows(bind(homeWidget)).toString());
    }

    @Test
    public void shortcutMadeByTheShortcutsScreenOpensItsAction() {
        Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        Activity shortcuts = Robolectric.buildActivity(GNotesShortcutsActivity.class, create).setup().get();
        ListView list = (ListView) shortcuts.findViewById(android.R.id.list);
        // Row 0 is the new-note shortcut; the screen returns the shortcut as its result instead of
        // starting anything.
        list.performItemClick(list.getChildAt(0), 0, 0);       // new note

        assertEquals(Activity.RESULT_OK, shadowOf(shortcuts).getResultCode());
        Intent result = shadowOf(shortcuts).getResultIntent();
        assertEquals(app.getString(R.string.widget_btn_addnew), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent launch = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(GNotesDetailActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("custom:" + BtnActionType.ADD_NEW.ordinal(), launch.getDataString());
        // The shortcut's launch intent is run through the editor to show that it really makes a
        // note.
        assertEquals("From the home screen", saveInEditor(launch, "From the home screen").content);
    }

    @Test
    public void ongoingNotificationComesAndGoesWithItsSetting() {
        NotificationManager manager = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        GNotesPreferencesSubMore more = Robolectric.setupActivity(GNotesPreferencesSubMore.class);
        idle();
        // With the setting off, the screen posts no notification.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        clickRow(more, "prefkey_notification_ongoing");
        // Turning the setting on posts an ongoing notification whose tap inserts a new note.
        Notification shown = shadowOf(manager).getNotification(NotificationOngoing.NOTIFICATION_ID);
        assertNotNull(shown);
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(GNotesDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(Intent.ACTION_INSERT, tap.getAction());

        clickRow(more, "prefkey_notification_ongoing");
        // A second tap turns the setting off and removes the notification.
        assertNull(shadowOf(manager).getNotification(NotificationOngoing.NOTIFICATION_ID));
    }

    @Test
    public void listWidgetThemeDialogListsItsThemesAndThePickedOneDressesTheWidget() {
        int id = host.createWidget(AppWidgetScrollable.class, R.layout.gnotes_appwidget_scrollable);
        Activity config = configure(GNotesScrollWidgetConfiguration.class, id);
        config.findViewById(R.id.widget_theme).performClick();
        idle();
        // The theme picker is a DialogFragment tagged WidgetConfigItem, and its list is read from
        // the fragment's dialog.
        ListView themes = (ListView) ((android.app.DialogFragment) config.getFragmentManager()
                .findFragmentByTag("WidgetConfigItem")).getDialog().findViewById(android.R.id.list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < themes.getCount(); i++) {
            View row = themes.getAdapter().getView(i, null, themes);
            // The name and radio texts are joined; the expected list holds only names, so the
            // radio view's text is empty.
            labels.add(text(row, R.id.name) + text(row, R.id.radio_btn));
        }
        assertEquals("[Light, Dark]", labels.toString());

        // Index 1 is Dark; confirming the screen afterwards applies it to the widget's header.
        themes.performItemClick(null, 1, 1);
        clickNavigation(config);
        idle();
        assertEquals(R.drawable.widget_head_bg_dark, shadowOf(host.getViewFor(id)
                .findViewById(R.id.widget_header).getBackground()).getCreatedFromResId());
    }

    // --- helpers ---

    @SuppressWarnings("unchecked")
    private static Class<? extends AppWidgetProvider> provider(Class<?> c) {
        // Unchecked cast; callers pass only provider classes.
        return (Class<? extends AppWidgetProvider>) c;
    }

    /** The configuration screen the host starts when a widget is placed. */
    @SuppressWarnings("unchecked")
    private static Activity configure(Class<?> screen, int widgetId) {
        // The same action and extra a host uses to start a configuration screen.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen, intent).setup().get();
        // Lets the screen's posted work run before the test taps it.
        idle();
        return activity;
    }

    /** A list widget placed and set up, in its configuration screen, to show the named folder. */
    private int listWidgetShowing(String folder) {
        int id = host.createWidget(AppWidgetScrollable.class, R.layout.gnotes_appwidget_scrollable);
        Activity config = configure(GNotesScrollWidgetConfiguration.class, id);
        config.findViewById(R.id.widget_folder).performClick();
        idle();
        ListView folders = (ListView) ((android.app.DialogFragment) config.getFragmentManager()
                .findFragmentByTag("WidgetConfigItem")).getDialog().findViewById(android.R.id.list);
        // Taps every row whose name matches; when nothing matches, no error is raised and the
        // folder choice stays as it was.
        for (int i = 0; i < folders.getCount(); i++) {
            if (folder.equals(text(folders.getAdapter().getView(i, null, folders), R.id.name))) {
                folders.performItemClick(null, i, i);
            }
        }
        clickNavigation(config);
        idle();
        return id;
    }

    private static void clickNavigation(Activity config) {
        Toolbar toolbar = (Toolbar) config.findViewById(R.id.toolbar);
        // Taps every ImageButton child of the toolbar, which in these screens is the navigation
        // button.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    /** A new note (note null) or an edit of one, typed in the editor and saved as it closes. */
    private static Note2 saveThroughEditor(Note2 note, String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GNotesDetailActivity.class);
        // A null note gives ACTION_INSERT with no data; otherwise ACTION_VIEW on an empty Uri with
        // the reminder id appended as its only path segment.
        if (note == null) {
            intent.setAction(Intent.ACTION_INSERT);
        } else {
            intent.setAction(Intent.ACTION_VIEW).setData(android.content.ContentUris.withAppendedId(android.net.Uri.EMPTY, note.reminderId));
        }
        return saveInEditor(intent, content);
    }

    private static Note2 saveInEditor(Intent intent, String content) {
        ActivityController<GNotesDetailActivity> editor = Robolectric.buildActivity(GNotesDetailActivity.class, intent).setup();
        idle();
        WatcherEditText text = (WatcherEditText) editor.get().findViewById(R.id.note_editor_composite);
        // Replaces the whole editor text; its first line becomes the title that the widgets show.
        text.getText().replace(0, text.length(), content);
        // Pausing the editor saves the note, and the idle lets the widget updates that follow the
        // save run.
        editor.pause();
        idle();
        GNotesApplication gnotes = GNotesApplication.getInstance();
        // The note is read back from the database, so the result reflects what was actually saved.
        return Note2.findByReminder(editor.get().noteEditor.getNoteId(), gnotes.getAccountId(), gnotes.getDatabase());
    }

    /** The list widget's row factory, as the host binds its RemoteViewsService. */
    private static RemoteViewsFactory bind(int widgetId) {
        Intent bind = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // A fresh WidgetService is set up on each call, and its factory serves the widget id
        // carried in the extra.
        RemoteViewsFactory factory = Robolectric.setupService(WidgetService.class).onGetViewFactory(bind);
        idle();
        return factory;
    }

    /** The titles of the rows the host would show. */
    private static List<String> rows(RemoteViewsFactory factory) {
        // Reloads first, so every call reflects the current database.
        factory.onDataSetChanged();
        List<String> titles = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < factory.getCount(); i++) {
            // Each row's RemoteViews is inflated into a throwaway FrameLayout parent and read from
            // the result.
            View row = factory.getViewAt(i).apply(app, new FrameLayout(app));
            titles.add(text(row, R.id.list_title));
        }
        return titles;
    }

    private static Intent assertClickStarts(View widget, int button, Class<?> screen, String data) {
        widget.findViewById(button).performClick();
        idle();
        // Widget clicks start screens from the application, so each call takes the next intent off
        // the application's queue.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started by " + button, started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        if (data != null) {
            assertEquals(data, started.getDataString());
        }
        return started;
    }

    /** Presses the row's drag handle and moves it over the target row, as a finger does. */
    private static void dragTo(RecyclerView list, View row, View target) {
        View handle = row.findViewById(R.id.drag_view);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        int[] origin = new int[2];
        list.getLocationInWindow(origin);
        // The touch point is the handle's centre in the list's coordinates, its window location
        // minus the list's own.
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        float toY = target.getTop();
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves up in 8-pixel steps, 16 ms apart with the looper advanced each time, until the
        // target's top is reached; from y=300 to a top of 40 that is 33 moves.
        for (float yy = y; yy > toY; yy -= 8) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t += 16, android.view.MotionEvent.ACTION_MOVE, x, yy, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 16, android.view.MotionEvent.ACTION_UP, x, toY, 0));
        // The drop and anything it posts get one second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps a row of a settings list. */
    private static void clickRow(android.preference.PreferenceActivity screen, String key) {
        // The same lookup as GNotesPreferencesSubMoreTest.click, but it idles with this class's
        // timed idle.
        android.widget.ListAdapter rows = screen.getListView().getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == screen.findPreference(key)) {
                screen.getListView().performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the main looper for 600 ms, which is enough for the work these screens post after a
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
