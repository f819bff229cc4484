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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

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
import org.quadarix.gnotes.password.ProState;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.reminder.ReminderHelper;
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

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) GNotesApplication.getInstance()
                .getSystemService(Context.ALARM_SERVICE));
    }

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
        Field instance = ProState.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        User user = User.createDefault();
        user.userName = "ann@example.com";
        user.loginType = 3;
        User.insert(user, db());
        User.activateUser(user, db());
        GNotesApplication.getInstance().getAccount().reloadAccount();
        ProAccount pro = new ProAccount();
        pro.setUserId(user.id);
        pro.setName("ann");
        pro.setProType(ProType.PREMIUM);
        new UserInfoDao(db()).insert(pro);
    }

    private static GNotesDetailActivity openInEditor(Note2 note) {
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
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    @Test
    public void reminderSetOnANewNoteRingsAndIsCleared() throws Exception {
        signInWithPro();
        GNotesDetailActivity editor = Robolectric.buildActivity(GNotesDetailActivity.class,
                new Intent(Intent.ACTION_INSERT)).setup().get();
        idle();
        ((EditText) editor.findViewById(R.id.note_editor_composite)).getText()
                .append("Dentist at nine");

        pickReminder(editor, R.id.gnotes_dialog_positive);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        pickReminder(editor, R.id.gnotes_dialog_negative);
        assertNull(alarms().peekNextScheduledAlarm());

        pickReminder(editor, R.id.gnotes_dialog_positive);
        alarms().peekNextScheduledAlarm().operation.send();
        idle();
        NotificationManager notifications = (NotificationManager) editor
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> rung = shadowOf(notifications).getAllNotifications();
        assertEquals(1, rung.size());
        assertEquals("Dentist at nine", rung.get(0).tickerText.toString());
    }

    @Test
    public void withoutProTheReminderPickerStaysClosed() {
        Note2 note = storedNote("Dentist at nine", 0);
        GNotesDetailActivity editor = openInEditor(note);
        android.support.v7.widget.Toolbar toolbar =
                (android.support.v7.widget.Toolbar) editor.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.reminder, 0);
        idle();

        assertNull(editor.getSupportFragmentManager().findFragmentByTag("DateTimePicker"));
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void bootArmsOnlyRemindersStillToCome() {
        long soon = System.currentTimeMillis() + HOUR;
        storedNote("Train", soon);
        storedNote("Yesterday's call", System.currentTimeMillis() - HOUR);

        GNotesApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        List<ShadowAlarmManager.ScheduledAlarm> armed = alarms().getScheduledAlarms();
        assertEquals(1, armed.size());
        assertEquals(soon, armed.get(0).triggerAtTime);
    }

    @Test
    public void missedRemindersPopUpOnce() {
        long past = System.currentTimeMillis() - HOUR;
        Note2 note = storedNote("Water the plants", past);
        new ReminderHelper(GNotesApplication.getInstance()).setReminder(note.reminderId, past, 0);

        Robolectric.buildActivity(GNotesReminderActivity.class,
                new Intent().putExtra("reminder_type", 100001)).setup();
        idle();

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        RecyclerView list = (RecyclerView) popup.findViewById(R.id.collectionView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(Reminder.findDue(db()).isEmpty());
    }

    @Test
    public void firstDayOfTheWeekIsChosenInTheSettings() {
        GNotesReminderSubPreferences settings = Robolectric
                .buildActivity(GNotesReminderSubPreferences.class).setup().get();
        Preference firstDay = settings.findPreference("prefkey_calendar_fow");
        ListView rows = settings.getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) == firstDay) {
                rows.performItemClick(null, i, i);
            }
        }
        idle();
        ListView days = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        shadowOf(days).performItemClick(2);
        idle();

        assertEquals("1", PreferenceStore.getInstance().getCalendarFow());
        assertEquals("Monday", firstDay.getSummary().toString());
    }
}
