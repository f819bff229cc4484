/*
 * Opens the full-screen photo viewer on one of two photo attachments of a note, passing its id in
 * the extra file_id. A local geocoding server is registered for the class through a system
 * property. The test checks four things: the photo's EXIF GPS position becomes an address shown on
 * screen and stored in the attachment's description; a double tap doubles the fitted scale; the
 * rotate button turns the image a quarter and fits it again; and a confirmed delete leaves only
 * the other photo in the database. Much of this finishes in the background, so waitFor both polls
 * the condition and pumps the main looper.
 */
package org.quadarix.gnotes.imagebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.constants.Constants.FileType;
import org.quadarix.gnotes.constants.Constants.Kind;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.stub.geocode.GeocodeServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The full-screen photo viewer as the editor opens it (extra file_id): the place a photo was taken
 * comes from its EXIF GPS through the geocoding stand-in, the photo zooms and turns, and a delete
 * reaches the database.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpandImageActivityTest {

    /**
     * Shared by the class; its URL reaches the application through the gnotes.geocode.url system
     * property.
     */
    private static GeocodeServer geocoder;

    @BeforeClass
    public static void startGeocoder() throws Exception {
        geocoder = GeocodeServer.start(0);
        // These coordinates match the EXIF position written by photo(name, true), so that photo
        // resolves to this address.
        geocoder.addPlace("Pont Neuf, 75001 Paris, France", 48.8571, 2.3413);
        System.setProperty("gnotes.geocode.url", geocoder.url());
    }

    @AfterClass
    public static void stopGeocoder() {
        System.clearProperty("gnotes.geocode.url");
        geocoder.stop();
    }

    private static GNotesDatabaseHelper db() {
        return GNotesApplication.getInstance().getDatabase();
    }

    private static long user() {
        return GNotesApplication.getInstance().getAccountId();
    }

    /** Runs the main looper until the condition holds, while background work finishes. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds, each sleeping 10 ms of real time for background threads and advancing
        // the main looper by 50 ms. That is about 2 s of real time and 10 s of looper time before
        // the final assert fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A small JPEG; with gps it carries 48°51'25.6"N 2°20'28.7"E in its EXIF. */
    private static File photo(String name, boolean gps) throws Exception {
        File file = new File(GNotesApplication.getInstance().getFilesDir(), name);
        // A blank 60 by 40 image is enough; only the file and its EXIF tags matter here.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", file);
        if (gps) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            // EXIF stores degrees, minutes and seconds as rationals: 48 + 51/60 + 25.6/3600 is
            // about 48.8571, and 2 + 20/60 + 28.7/3600 is about 2.3413, the coordinates given to
            // addPlace.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "48/1,51/1,256/10");
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "2/1,20/1,287/10");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
            // The tags are written to the file only here; without this call the viewer would read
            // a photo with no position.
            exif.saveAttributes();
        }
        return file;
    }

    private static void doubleTap(TouchImageView view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_UP};
        // The second down comes 100 ms after the first up, inside the platform's 300 ms double-tap
        // timeout, so the gestures count as one double tap.
        long[] times = {t, t + 50, t + 150, t + 200};
        for (int i = 0; i < 4; i++) {
            // times[i & 2] gives events 0 and 1 the first down's time and events 2 and 3 the
            // second down's, so each up carries the down time of its own gesture.
            view.dispatchTouchEvent(MotionEvent.obtain(times[i & 2], times[i], actions[i], x, y, 0));
        }
    }

    private static Attachment2 attach(Note2 note, File file) {
        Attachment2 a = new Attachment2();
        a.noteId = note.noteId;
        a.userId = user();
        a.fileType = FileType.PHOTO;
        a.localPath = file.getAbsolutePath();
        a.fileName = file.getName();
        a.size = file.length();
        // The inserted attachment is returned, so its attachmentId is available for the intent and
        // for the later checks.
        return Attachment2.insert(a, db());
    }

    @Test
    public void photoShowsItsPlaceZoomsTurnsAndIsDeleted() throws Exception {
        Note2 note = new Note2();
        note.userId = user();
        note.kind = Kind.TEXT;
        note.content = "Trip";
        Note2.insert(note, db());
        Attachment2 paris = attach(note, photo("paris.jpg", true));
        Attachment2 other = attach(note, photo("other.jpg", false));

        Intent intent = new Intent(GNotesApplication.getInstance(), ExpandImageActivity.class)
                .putExtra("file_id", paris.attachmentId);
        ActivityController<ExpandImageActivity> controller =
                Robolectric.buildActivity(ExpandImageActivity.class, intent).setup();
        ExpandImageActivity activity = controller.get();

        TextView address = (TextView) activity.findViewById(R.id.image_address);
        // The address arrives only after the background geocode lookup, so the test waits for
        // non-empty text.
        waitFor(() -> address.getText().length() > 0);
        assertEquals("Pont Neuf, 75001 Paris, France", address.getText().toString());
        assertTrue(Attachment2.findById(paris.attachmentId, db()).description
                .contains("Pont Neuf, 75001 Paris, France"));

        TouchImageView image = (TouchImageView) activity.findViewById(R.id.touchImageView);
        waitFor(() -> image.getDrawable() != null);
        // The scale after the first fit is the baseline for both the zoom check and the rotation
        // check.
        float fitted = TouchImageView.getScale(image);
        doubleTap(image);
        // The zoom is waited for rather than read at once, and is compared with a 0.001 tolerance
        // against twice the fitted scale.
        waitFor(() -> Math.abs(TouchImageView.getScale(image) - 2 * fitted) < 0.001f);

        activity.findViewById(R.id.rotate_btn).performClick();
        float[] turned = new float[9];
        image.getImageMatrix().getValues(turned);
        // A quarter turn, fitted again: the scale moves out of the diagonal.
        assertEquals(0f, turned[Matrix.MSCALE_X], 0.0001f);
        assertEquals(fitted, Math.abs(turned[Matrix.MSKEW_X]), 0.0001f);

        activity.findViewById(R.id.delete_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is clicked only when it is showing, so the test passes whether or not
        // a confirmation is asked for.
        Dialog confirm = ShadowDialog.getLatestDialog();
        if (confirm != null && confirm.isShowing()) {   // the delete warning is on by default
            confirm.findViewById(R.id.gnotes_dialog_positive).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();

        // Only the photo without GPS should remain among the note's photos.
        List<Attachment2> left = Attachment2.listPhotosByNote(note.noteId, user(), db());
        assertEquals(1, left.size());
        assertEquals(other.attachmentId, left.get(0).attachmentId);
        // Pressing Back after the delete must leave RESULT_OK for the activity that opened the
        // viewer.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
