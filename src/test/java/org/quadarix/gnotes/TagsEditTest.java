/*
 * Drives the folder manager's tag screen through the real launcher and drawer. openTags launches
 * the notes list, picks the folder manager in the drawer and opens its tags entry. Tag dialogs are
 * found through the fragment manager by their tags, TagCreateDialog and TagEditDialog, and save
 * types a name and presses positive. The first test covers create, rename and delete; the second
 * hides the tags entry and checks that the list's drawer no longer shows it.
 */
package org.quadarix.gnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quadarix.gnotes.service.NoteTagStore;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The folder screen's tag manager: tags are created, renamed, deleted and hidden from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class TagsEditTest {

    @Before
    public void fresh() {
        // Resets the singletons before each test so tags and settings from an earlier test are
        // gone.
        ListUi.freshSingletons();
    }

    @Test
    public void anEmptyNameIsRefusedAndATagIsCreatedRenamedAndDeleted() throws Exception {
        Activity folders = openTags();
        // The add button is found in the toolbar by the text of ic_svg_tag_add.
        ListUi.tap(folders.findViewById(R.id.toolbar), folders.getString(R.string.ic_svg_tag_add));
        save(folders, "TagCreateDialog", "");
        // An empty name keeps the create dialog open with an error, which lets the next save reuse
        // the same dialog.
        assertEquals(folders.getString(R.string.tag_name_not_be_empty),
                input(folders, "TagCreateDialog").getError().toString());
        save(folders, "TagCreateDialog", "urgent");
        View tags = folders.findViewById(R.id.list_view);
        ListUi.tap(tags, "urgent");
        save(folders, "TagEditDialog", "later");
        // Renaming replaces the row; the old name must be gone, not merely sit beside the new one.
        assertNull(ListUi.find(tags, "urgent"));

        ListUi.tap(tags, "later");
        // Neutral on the edit dialog asks for deletion, and the positive button of the dialog it
        // opens confirms it.
        dialog(folders, "TagEditDialog").findViewById(R.id.gnotes_dialog_neutral).performClick();
        ListUi.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.gnotes_dialog_positive).performClick();
        ListUi.idle();
        assertNull(ListUi.find(tags, "later"));
        // Besides the row, the store itself must hold no tags for the current account.
        assertEquals(0, new NoteTagStore().getTagCount(GNotesApplication.getInstance().getAccountId()));
    }

    @Test
    public void hiddenTagsLeaveTheDrawer() throws Exception {
        // The tag is stored before launch so the drawer is built with a tags section to hide.
        new NoteTagStore().createTag("urgent", GNotesApplication.getInstance().getAccountId());
        Activity list = StartApp.launch();
        ListUi.drawer(list, list.getString(R.string.folder_manager));
        Activity folders = ListUi.startNext(list);
        // find returns the entry's label, so its parent is the row that holds the show toggle.
        View row = (View) ListUi.find(folders.findViewById(R.id.list_view), folders.getString(R.string.manager_tags)).getParent();
        row.findViewById(R.id.folder_show).performClick();
        ListUi.idle();

        // Going back to the list lets it rebuild its drawer from the changed setting before the
        // assertion.
        ListUi.finishTo(list, folders);
        assertNull(ListUi.find(list.findViewById(R.id.draw_folder_container), list.getString(R.string.tags)));
    }

    private static Activity openTags() throws Exception {
        Activity list = StartApp.launch();
        ListUi.drawer(list, list.getString(R.string.folder_manager));
        Activity folders = ListUi.startNext(list);
        ListUi.tap(folders.findViewById(R.id.list_view), folders.getString(R.string.manager_tags));
        return folders;
    }

    private static Dialog dialog(Activity activity, String tag) {
        // Both casts assume the screen is a FragmentActivity and the tag names a DialogFragment; a
        // missing tag makes this throw.
        return ((DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(tag)).getDialog();
    }

    private static TextInputLayout input(Activity activity, String tag) {
        return (TextInputLayout) dialog(activity, tag).findViewById(R.id.input_layout);
    }

    /** Types the name into the tag dialog and presses OK. */
    private static void save(Activity activity, String tag, String name) {
        // Sets the text first so that OK reads the new name; the idle afterwards runs the work the
        // click posts.
        input(activity, tag).getEditText().setText(name);
        dialog(activity, tag).findViewById(R.id.gnotes_dialog_positive).performClick();
        ListUi.idle();
    }
}
