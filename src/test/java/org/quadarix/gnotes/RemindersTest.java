/*
 * Drives reminders end to end with Robolectric. Picking a date in the note editor schedules an
 * alarm behind a Pro check; firing the alarm's PendingIntent posts a notification and starts
 * GNotesReminderActivity, and tapping its row opens the note. A boot broadcast re-arms future
 * reminders and shows missed ones, and the settings screen stores the first weekday. The helpers
 * build this state: storedNote and remindAt write rows directly, signInWithPro stores a user and a
 * premium record, pickReminder goes through the editor's menu and date dialog, and popUp builds
 * the activity the system was asked to start.
 */
package org.quadarix.gnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.attachment.ProAccount;
import org.quadarix.gnotes.attachment.Reminder;
import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.constants.Constants.Kind;
import org.quadarix.gnotes.constants.ProType;
import org.quadarix.gnotes.dao.UserInfoDao;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * Reminders: set and cleared in the editor behind the Pro gate, rung by the alarm, armed again
 * after a reboot, shown when missed, and their settings.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private static final long HOUR = 60 * 60 * 1000L;

    private static GNotesDatabaseHelper db() {
        return GNotesApplication.getInstance().getDatabase();
    }

    /**
     * Idling for 300 ms runs work posted with delays up to that span as well as what is due now.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) GNotesApplication.getInstance()
                .getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns what Note2.insert returns, which the tests use for its reminderId.
     */
    private static Note2 storedNote(String content, long reminderTime) {
        Note2 note = new Note2();
        note.userId = GNotesApplication.getInstance().getAccountId();
        note.kind = Kind.TEXT;
        note.content = content;
        note.reminderTime = reminderTime;
        return Note2.insert(note, db());
    }

    /**
     * A signed-in user of its own, with Pro stored for it as sign-in stores it. ProState keeps the
     * store of the first application it met, and each test has a new application.
     */
    private static void signInWithPro() throws Exception {
        ServerAccount.forgetProState();
        User user = User.createDefault();
        user.userName = "ann@example.com";
        user.loginType = 3;
        User.insert(user, db());
        User.activateUser(user, db());
        // reloadAccount is called after activation so the application's account reflects the newly
        // active user before the Pro record is stored for it.
        GNotesApplication.getInstance().getAccount().reloadAccount();
        ProAccount pro = new ProAccount();
        pro.setUserId(user.id);
        pro.setName("ann");
        pro.setProType(ProType.PREMIUM);
        new UserInfoDao(db()).insert(pro);
    }

    private static GNotesDetailActivity openInEditor(Note2 note) {
        // The editor is opened on a content URI made from the note's reminderId, not its noteId.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("content://notes/" + note.reminderId));
        GNotesDetailActivity editor = Robolectric.buildActivity(GNotesDetailActivity.class, view)
                .setup().get();
        idle();
        return editor;
    }

    /** The editor's reminder menu, then a button of the date picker it opens. */
    private static void pickReminder(GNotesDetailActivity editor, int button) {
        android.support.v7.widget.Toolbar toolbar =
                (android.support.v7.widget.Toolbar) editor.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.reminder, 0);
        idle();
        // The button is looked up on whichever dialog was shown last, so this needs the reminder
        // menu to have opened the date dialog; with no dialog the lookup throws a
        // NullPointerException.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    /** A new note in the editor with its text, and a reminder picked from the editor's menu. */
    private static GNotesDetailActivity newNoteWithReminder(String text) {
        GNotesDetailActivity editor = Robolectric.buildActivity(GNotesDetailActivity.class,
                new Intent(Intent.ACTION_INSERT)).setup().get();
        idle();
        ((EditText) editor.findViewById(R.id.note_editor_composite)).getText().append(text);
        // The positive button accepts the picker's proposed date, which the first test checks lies
        // in the future.
        pickReminder(editor, R.id.gnotes_dialog_positive);
        return editor;
    }

    /** The pop-up the receiver started, as the system starts it, and the notes it lists. */
    private static RecyclerView popUp() {
        // The start is read from the application's started activities and then built as an
        // activity by hand; getNextStartedActivity consumes it, so each call handles one start.
        Intent started = shadowOf(GNotesApplication.getInstance()).getNextStartedActivity();
        assertEquals(GNotesReminderActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(GNotesReminderActivity.class, started).setup();
        idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        return (RecyclerView) popup.findViewById(R.id.collectionView);
    }

    @Test
    public void remindersSetInTheEditorRingAndPopUpWithTheirNote() throws Exception {
        signInWithPro();
        GNotesDetailActivity editor = newNoteWithReminder("Dentist at nine");
        assertNotNull(alarms().peekNextScheduledAlarm());
        assertTrue(alarms().peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis());
        // The negative button clears the reminder, which must cancel its alarm; the positive pick
        // after it arms it again.
        pickReminder(editor, R.id.gnotes_dialog_negative);
        assertNull(alarms().peekNextScheduledAlarm());
        pickReminder(editor, R.id.gnotes_dialog_positive);
        newNoteWithReminder("Call the bank");
        List<ShadowAlarmManager.ScheduledAlarm> armed = alarms().getScheduledAlarms();
        // Two notes with reminders must leave two alarms scheduled side by side.
        assertEquals(2, armed.size());
        NotificationManager notifications = (NotificationManager) editor
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Set<String> opened = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            // Sending each alarm's PendingIntent delivers what the alarm would deliver when it
            // fires.
            armed.get(i).operation.send();
            idle();
            List<Notification> rung = shadowOf(notifications).getAllNotifications();
            // Exactly one notification each round shows that the one from the earlier round was
            // removed when its row was tapped.
            assertEquals(1, rung.size());
            // The ticker text holds the note's text; it is used below to find the note in the
            // opened editor and to tell the two alarms apart.
            String text = rung.get(0).tickerText.toString();
            RecyclerView list = popUp();
            assertEquals(1, list.getAdapter().getItemCount());
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            idle();
            assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

            Intent open = shadowOf(GNotesApplication.getInstance()).getNextStartedActivity();
            // resolveActivity checks where the open intent leads even if it names no component.
            assertEquals(GNotesDetailActivity.class.getName(), editor.getPackageManager()
                    .resolveActivity(open, 0).activityInfo.name);
            GNotesDetailActivity note = Robolectric.buildActivity(GNotesDetailActivity.class, open)
                    .setup().get();
            idle();
            assertNotNull(ListUi.find(note.getWindow().getDecorView(), text));
            opened.add(text);
        }
        // The alarms may fire in either order, so the opened texts are compared as a set.
        assertEquals(new HashSet<>(Arrays.asList("Dentist at nine", "Call the bank")), opened);
        List<Reminder> reminders = Reminder.findAll(db());
        assertEquals(2, reminders.size());
        for (Reminder reminder : reminders) {
            // Each stored reminder must be marked as having rung once its alarm fired.
            assertTrue(reminder.hasReminded);
        }
    }

    @Test
    public void withoutProTheReminderPickerStaysClosedAndTheUpsellSaysWhy() {
        Note2 note = storedNote("Dentist at nine", 0);
        GNotesDetailActivity editor = openInEditor(note);
        android.support.v7.widget.Toolbar toolbar =
                (android.support.v7.widget.Toolbar) editor.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.reminder, 0);
        idle();

        // Without signInWithPro the account has no Pro record, so the picker fragment must not be
        // added and no alarm may be armed.
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("DateTimePicker"));
        assertNull(alarms().peekNextScheduledAlarm());
        Dialog upsell = ShadowDialog.getLatestDialog();
        assertEquals("Reminders are a Pro feature. Upgrade to use them.", ((android.widget.TextView)
                upsell.findViewById(R.id.tv_message)).getText().toString());
    }

    /** A reminder row as the editor stores it, its alarm lost in the reboot. */
    private static void remindAt(Note2 note, long time) {
        // Only the row is written; nothing here calls the alarm manager, so any alarm seen later
        // comes from the boot handling.
        Reminder reminder = new Reminder();
        reminder.reminderId = note.reminderId;
        reminder.reminderTime = time;
        Reminder.insert(reminder, db());
    }

    @Test
    public void bootArmsRemindersStillToComeAndShowsTheMissedOne() {
        // One reminder an hour ahead, one an hour past, and a note without a reminder cover the
        // three boot cases: re-arm, show and skip.
        long soon = System.currentTimeMillis() + HOUR;
        long past = System.currentTimeMillis() - HOUR;
        remindAt(storedNote("Train", soon), soon);
        storedNote("No reminder", 0);
        remindAt(storedNote("Water the plants", past), past);

        GNotesApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        List<ShadowAlarmManager.ScheduledAlarm> armed = alarms().getScheduledAlarms();
        // Only the future reminder is armed, at its stored time; the past one goes to the pop-up
        // instead, and the note without a reminder to neither.
        assertEquals(1, armed.size());
        assertEquals(soon, armed.get(0).triggerAtTime);
        RecyclerView missed = popUp();
        assertEquals(1, missed.getAdapter().getItemCount());
        assertNotNull(ListUi.find(missed, "Water the plants"));
        // Once shown in the pop-up, the missed reminder is no longer reported as due.
        assertTrue(Reminder.findDue(db()).isEmpty());
    }

    @Test
    public void withNothingMissedThePopUpCloses() {
        storedNote("No reminder", 0);
        GNotesReminderActivity popup = Robolectric.buildActivity(GNotesReminderActivity.class,
                new Intent().putExtra("reminder_type", 100001)).setup().get();
        idle();

        // With no missed reminder to list, the pop-up finishes itself during setup.
        assertTrue(popup.isFinishing());
    }

    @Test
    public void firstDayOfTheWeekIsChosenInTheSettings() {
        GNotesReminderSubPreferences settings = Robolectric
                .buildActivity(GNotesReminderSubPreferences.class).setup().get();
        Preference firstDay = settings.findPreference("prefkey_calendar_fow");
        ListView rows = settings.getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows are matched to the preference by identity, so the click lands on whichever
            // adapter position the preference occupies.
            if (rows.getAdapter().getItem(i) == firstDay) {
                rows.performItemClick(null, i, i);
            }
        }
        idle();
        ListView days = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // Picking row index 2 of the day list is expected to store "1" and to show Monday as the
        // summary.
        shadowOf(days).performItemClick(2);
        idle();

        assertEquals("1", PreferenceStore.getInstance().getCalendarFow());
        assertEquals("Monday", firstDay.getSummary().toString());
    }
}
