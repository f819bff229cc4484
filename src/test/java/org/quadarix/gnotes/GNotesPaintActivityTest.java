/*
 * Drives the editor-to-paint round trip under Robolectric. A text note is stored straight in the
 * database, and the editor is opened on it by its reminder id. The attach popup starts the paint
 * screen for a result, one synthetic stroke is drawn and saved, and the paint screen's result is
 * handed back to the editor. Each test then checks the stored attachment row, its file on disk and
 * how many image rows the editor's list shows. Every UI step is followed by idle() so that work
 * posted to the main looper runs before the next step reads state.
 */
package org.quadarix.gnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.HandWriteImage;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.constants.Constants.FileType;
import org.quadarix.gnotes.constants.Constants.Kind;
import org.quadarix.gnotes.framework.model.detail.item.ItemType;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowListPopupWindow;

/**
 * The editor's attach menu opens the drawing and handwriting screens; what is drawn or written is
 * saved as a picture attachment of the note and shows in the editor when it comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class GNotesPaintActivityTest {

    /**
     * Advances the main looper clock by one second, which runs every task that is posted or
     * delayed within that window; longer delays stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static void stroke(View view, int y) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Three events go down, move and up at times 0, 10 and 20 ms, with x at 20, 50, 80 and
            // y at y, y+15, y+30; for y=30 the points are (20,30), (50,45), (80,60). Each event is
            // recycled after dispatch.
            MotionEvent event = MotionEvent.obtain(0, i * 10, actions[i], 20 + 30 * i, y + 15 * i, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * Opens the stored note in the editor, picks the attach menu's item (2 handwriting, 3 graffiti),
     * draws on the screen it starts, saves and hands the result back to the editor.
     */
    private GNotesDetailActivity drawFromEditor(Note2 note, int item, int canvasId)
            throws InterruptedException {
        // The editor finds the note through a content Uri that ends in the reminder id, not in
        // noteId.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("content://notes/" + note.reminderId));
        GNotesDetailActivity editor = Robolectric.buildActivity(GNotesDetailActivity.class, view)
                .setup().get();
        idle();
        // The storage permission is granted before the attach menu is used, so the attach flow
        // runs without a prompt.
        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.findViewById(R.id.ic_attachment).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(item);
        // The paint screen is built from the exact intent the editor asked to start, so whatever
        // the chosen menu item put in it reaches the screen.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        GNotesPaintActivity paint = Robolectric.buildActivity(GNotesPaintActivity.class,
                started.intent).setup().get();
        stroke(paint.findViewById(canvasId), 30);
        idle();
        paint.findViewById(R.id.action_done).performClick();
        // Done does not finish the screen at once; this polls up to 100 times, sleeping 20 ms and
        // idling each time, before the assertion below gives up.
        for (int i = 0; i < 100 && !paint.isFinishing(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(paint.isFinishing());
        // Feeds the paint screen's result code and intent back to the editor with the original
        // request intent, as the system would on return.
        shadowOf(editor).receiveResult(started.intent, shadowOf(paint).getResultCode(),
                shadowOf(paint).getResultIntent());
        idle();
        return editor;
    }

    /**
     * Inserts a text note owned by the current account; the returned object supplies the
     * reminderId and noteId the tests use later.
     */
    private static Note2 storedNote() {
        Note2 note = new Note2();
        note.userId = GNotesApplication.getInstance().getAccountId();
        note.kind = Kind.TEXT;
        note.content = "Garden plan";
        return Note2.insert(note, GNotesApplication.getInstance().getDatabase());
    }

    /**
     * Fails unless the note has exactly one attachment and that attachment's local file is
     * non-empty.
     */
    private static Attachment2 onlyAttachment(Note2 note) {
        List<Attachment2> attachments = Attachment2.listByNote(note.noteId, note.userId,
                GNotesApplication.getInstance().getDatabase());
        assertEquals(1, attachments.size());
        assertTrue(new File(attachments.get(0).localPath).length() > 0);
        return attachments.get(0);
    }

    /**
     * Counts adapter positions whose view type equals ATTACH_IMAGE's ordinal, so a match depends
     * on the adapter using enum ordinals as view types.
     */
    private static int picturesShown(GNotesDetailActivity editor) {
        RecyclerView list = (RecyclerView) editor.findViewById(R.id.collection_view);
        int pictures = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == ItemType.ATTACH_IMAGE.ordinal()) {
                pictures++;
            }
        }
        return pictures;
    }

    @Test
    public void drawingBecomesAPictureOfTheNote() throws Exception {
        Note2 note = storedNote();
        GNotesDetailActivity editor = drawFromEditor(note, 3, R.id.graffiti_view);

        assertEquals(FileType.PAINT, onlyAttachment(note).fileType);
        assertEquals(1, picturesShown(editor));
    }

    @Test
    public void handwritingBecomesAPictureWithItsWords() throws Exception {
        Note2 note = storedNote();
        GNotesDetailActivity editor = drawFromEditor(note, 2, R.id.hand_writing_view);

        Attachment2 picture = onlyAttachment(note);
        assertEquals(FileType.HAND_WRITE, picture.fileType);
        // Handwriting also stores a HandWriteImage row keyed by the attachment id, which drawing
        // does not.
        HandWriteImage words = HandWriteImage.findByAttachId(picture.attachmentId,
                GNotesApplication.getInstance().getDatabase());
        assertTrue(words.imageSize > 0);
        assertEquals(1, picturesShown(editor));
    }
}
