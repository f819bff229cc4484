/*
 * Hosts one drawing editor, either a handwriting fragment or a graffiti fragment, inside a centred
 * placeholder. onCreate first sizes the placeholder: on layouts with the pad_land flag it uses the
 * shorter display side, otherwise it wraps the content. It then picks the editor. With no
 * attachment id, the file type comes from the intent data and the list from intent extras; with an
 * id, the stored attachment supplies the note id and file type. The chosen fragment is kept in
 * currentFragment, and touch dispatch and the back key both go to it.
 */
package org.quadarix.gnotes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.quadarix.activities.CommonActivity;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.fragment.GraffitiFragment;
import org.quadarix.gnotes.fragment.HandWritingFragment;
import org.quadarix.gnotes.fragment.PaintFragmentBase;
import org.quadarix.gnotes.service.FolderManager;
import org.quadarix.gnotes.util.ThemeHelper;

public class GNotesPaintActivity extends CommonActivity {

    /**
     * Set only by the two show methods; read by dispatchTouchEvent and onBackPressed.
     */
    private PaintFragmentBase currentFragment;

    /**
     * Static, so the display size is measured once per process on the first pad_land creation and
     * reused by later instances, because it is only read while still zero or less.
     */
    private static int displayHeight = 0;
    private static int displayWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyNoActionBarTheme(this);
        
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_main);
        
        RelativeLayout.LayoutParams params = null;
        if (getResources().getBoolean(R.bool.pad_land)) {
            if (displayHeight <= 0) {
                displayHeight = getWindowManager().getDefaultDisplay().getHeight();
            }
            if (displayWidth <= 0) {
                displayWidth = getWindowManager().getDefaultDisplay().getWidth();
            }
            // The shorter side gives the same width in either orientation; for example, 800x1280
            // and 1280x800 both give 800.
            int w = Math.min(displayHeight, displayWidth);
            params = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.MATCH_PARENT);
        } else {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
        }

        FrameLayout fragmentPlaceholder = (FrameLayout) findViewById(R.id.fragment_placeholder);
        // -1 is the value RelativeLayout treats as true for a verb rule, so the placeholder is
        // centred in its parent.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        fragmentPlaceholder.setLayoutParams(params);

        // Only whether the extra is present matters; its value is never read.
        boolean isStartFromWidget = getIntent().hasExtra("INTENT_FROM");

        // -1000 means no attachment was passed, so a new drawing is started and -1000 is passed to
        // the fragment unchanged.
        long attachmentId = getIntent().getLongExtra("attachment_id", -1000);
        if (attachmentId == -1000) {
            String noteId = getIntent().getStringExtra("notesId");
            long parentId = getDefaultListId();
            Constants.FileType fileType = getFileType();
            if (fileType == Constants.FileType.HAND_WRITE) {
                showHandWritingFragment(parentId, noteId, attachmentId, isStartFromWidget);
            } else {
                showGraffitiFragment(parentId, noteId, attachmentId, isStartFromWidget);
            }
        } else {
            Attachment2 att = Attachment2.findById(attachmentId, GNotesApplication.getInstance()
                    .getDatabase());
            // An attachment id with no matching database row ends the activity as cancelled, and
            // no fragment is shown.
            if (att == null) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                long parentId = getDefaultListId();
                if (att.fileType == Constants.FileType.HAND_WRITE) {
                    showHandWritingFragment(parentId, att.noteId, att.attachmentId,
                            isStartFromWidget);
                } else {
                    showGraffitiFragment(parentId, att.noteId, att.attachmentId, isStartFromWidget);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is first offered to the fragment to close its colour picker. If the fragment
        // takes it, the event goes no further.
        if (currentFragment.hideColorPickerOnOutsideTouch(ev)) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks the fragment to save and does not call super here, so closing is left to the
        // save path.
        if (currentFragment != null) {
            currentFragment.startSave();
        } else {
            super.onBackPressed();
        }
    }

    private void showGraffitiFragment(long parentId, String noteId, long attachmentId,
            boolean isFromWidget) {
        currentFragment = GraffitiFragment.newInstance(parentId, noteId, attachmentId,
                isFromWidget);
        replaceFragment(currentFragment);
    }

    private void showHandWritingFragment(long parentId, String noteId, long attachmentId,
            boolean isFromWidget) {
        currentFragment = HandWritingFragment
                .newInstance(parentId, noteId, attachmentId, isFromWidget);
        replaceFragment(currentFragment);
    }

    /**
     * Swaps the placeholder content for the given fragment. commitAllowingStateLoss avoids the
     * exception a normal commit throws once state is saved. executePendingTransactions runs the
     * swap at once, so the fragment is attached before the caller returns.
     */
    private void replaceFragment(Fragment newFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_placeholder, newFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (!transaction.isEmpty()) {
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * The marker extra "note_list_identifier" controls whether "note_list_id" is read at all. For
     * example, marker present with id 5 gives 5. Marker present with id -2, or with no id so the
     * default 0 applies, gives the current account's folder parent, as does a missing marker.
     */
    private long getDefaultListId() {
        long parentId = -1;
        if (getIntent().hasExtra("note_list_identifier")) {
            parentId = getIntent().getLongExtra("note_list_id", 0L);
            // fall back to the account's default list for the special list ids
            if (parentId == 0L || parentId == -1L || parentId == -2L) {
                FolderManager fm = new FolderManager();
                parentId = fm.getFolderParentId(GNotesApplication.getInstance().getAccountId());
            }
        } else {
            FolderManager fm = new FolderManager();
            parentId = fm.getFolderParentId(GNotesApplication.getInstance().getAccountId());
        }

        return parentId;
    }

    /**
     * Parses the scheme-specific part of the intent data as an integer and maps it to a file type;
     * a part of "3" gives getFileType(3). No data, non-numeric text or any other exception is
     * logged and leaves the HAND_WRITE default.
     */
    private Constants.FileType getFileType() {
        Constants.FileType type = Constants.FileType.HAND_WRITE;
        try {
            int t = Integer.parseInt(getIntent().getData().getSchemeSpecificPart());
            type = Constants.FileType.getFileType(t);
        } catch (Exception ex) {
            AppLog.error("", "Intent = " + getIntent() + ex.getMessage(), ex);
        }
        return type;
    }
}
