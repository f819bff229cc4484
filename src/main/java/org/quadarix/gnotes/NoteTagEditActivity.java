/*
 * Edits the tags of one or more notes whose ids arrive in the "note_ids" intent extra. A
 * RecyclerView shows tag rows through TagAdapter, and a TagInputBar sits above them; both report
 * to listener objects built with this activity. refreshTags rebuilds the adapter items from the
 * field searchText, either as sectioned headers plus every tag of the account or as search results
 * with an optional new-tag row. Tag ids gathered in addedTagIds and removedTagIds are written to
 * the store for all note ids in onPause.
 */
package org.quadarix.gnotes;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.quadarix.activities.CommonActivity;
import org.quadarix.gnotes.actionbar.TagInputBar;
import org.quadarix.gnotes.actionbar.TagInputCallback;
import org.quadarix.gnotes.adapter.TagAdapter;
import org.quadarix.gnotes.adapter.TagSelectionListener;
import org.quadarix.gnotes.adapter.item.ItemMeta;
import org.quadarix.gnotes.attachment.Tag2;
import org.quadarix.gnotes.service.NoteTagStore;
import org.quadarix.gnotes.util.TextHelper;
import org.quadarix.gnotes.util.ThemeHelper;

public class NoteTagEditActivity extends CommonActivity {

    TagInputBar tagLoader;
    TagAdapter tagAdapter;

    /**
     * Replaced in onCreate by the intent extra, or by a new empty list when the extra is missing.
     */
    private List<String> noteIds = new ArrayList<String>();

    /**
     * Pending tag changes applied in onPause; the lists are not cleared there, so every later
     * pause writes the same ids again.
     */
    List<Long> addedTagIds = new ArrayList<>();
    List<Long> removedTagIds = new ArrayList<>();

    /**
     * An empty value makes refreshTags show the full sectioned list; any other value switches it
     * to search mode.
     */
    String searchText = "";

    NoteTagStore tagDao;

    /**
     * Field initializers run during construction, so these listeners receive the activity before
     * onCreate has set up the adapter or store.
     */
    private TagSelectionListener tagClickListener = new TagEditListener(this);
    private TagInputCallback tagSelectListener = new TagTextListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the window is created with it.
        ThemeHelper.applyNoActionBarTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_note_tags_edit);

        tagDao = new NoteTagStore();

        noteIds = getIntent().getStringArrayListExtra("note_ids");
        // With no ids, onPause writes nothing.
        if (noteIds == null) {noteIds = new ArrayList<String>();}

        RecyclerView tagListView = (RecyclerView) findViewById(R.id.list_view);
        tagAdapter = new TagAdapter(this);
        tagAdapter.setHasStableIds(true);
        tagAdapter.setTagSelectionListener(tagClickListener);

        tagListView.setAdapter(tagAdapter);
        tagListView.setLayoutManager(new LinearLayoutManager(this));
        tagListView.setHasFixedSize(true);

        tagLoader = new TagInputBar(this);
        tagLoader.setTagListener(tagSelectListener);

        List<ItemMeta> checkedTags;
        // Only a single note starts with its current tags selected; several notes start with an
        // empty selection.
        if (noteIds.size() == 1) {
            long accountId = GNotesApplication.getInstance().getAccountId();
            List<Tag2> tagList = tagDao.getTagsOfNote(accountId, noteIds.get(0));
            checkedTags = toTagItems(tagList);
            tagAdapter.setSelectedTags(checkedTags);
        } else {
            //editing more than one note.
            checkedTags = new ArrayList<ItemMeta>();
            tagAdapter.setSelectedTags(checkedTags);
        }

        // The keyboard opens only when refreshTags returns true, which happens when the account
        // has no tags at all.
        if (refreshTags()) {tagLoader.showKeyboard();}
    }

    /**
     * Returns true only in list mode when the built item list is empty; search mode always returns
     * false.
     */
    final boolean refreshTags() {
        boolean ret = false;
        if (TextUtils.isEmpty(searchText)) {
            long accountId = GNotesApplication.getInstance().getAccountId();
            List<Tag2> tagList = tagDao.getTags(accountId);
            Collection<ItemMeta> selectedItems = tagAdapter.getSelectedTags();
            List<ItemMeta> items = new ArrayList<ItemMeta>();
            // With no tags, the items stay empty and the adapter is cleared, even if some tags are
            // selected.
            if (!tagList.isEmpty()) {
                if (!selectedItems.isEmpty()) {
                    // Rows that are not tags use fixed negative serials (-1 to -4), distinct from
                    // one another; view types are 0 for the separator, 1 for headers, 2 for tags
                    // and 3 for the new-tag row.
                    ItemMeta selectedTagsHeader = new ItemMeta();
                    selectedTagsHeader.setSerial(-1L);
                    selectedTagsHeader.setLabel(getString(R.string.selected_tags));
                    selectedTagsHeader.setViewType(1);
                    items.add(selectedTagsHeader);
                    ItemMeta splitLine = new ItemMeta();
                    splitLine.setSerial(-2L);
                    splitLine.setViewType(0);
                    items.add(splitLine);
                }

                ItemMeta allTagsHeader = new ItemMeta();
                allTagsHeader.setSerial(-3L);
                allTagsHeader.setLabel(getString(R.string.all_tags));
                allTagsHeader.setViewType(1);
                items.add(allTagsHeader);
                items.addAll(toTagItems(tagList));
            }
            tagAdapter.setItems(items);
            ret = items.isEmpty();
        } else {
            // This local copy shadows the field for the rest of the branch.
            String searchText = this.searchText;
            List<ItemMeta> tagItems = new ArrayList<ItemMeta>();
            long accountId = GNotesApplication.getInstance().getAccountId();
            List<Tag2> tagList = tagDao.searchTags(accountId, searchText);
            // A new-tag row labelled with the search text goes first unless a result matches it
            // ignoring case; for example, searching "work" when "Work" exists adds no such row.
            if (!containsTitle(tagList, searchText)) {
                ItemMeta newTagItem = new ItemMeta();
                newTagItem.setSerial(-4L);
                newTagItem.setViewType(3);
                newTagItem.setLabel(searchText);
                tagItems.add(newTagItem);
            }
            tagItems.addAll(toTagItems(tagList));
            tagAdapter.setItems(tagItems);
        }
        return ret;
    }

    private static boolean containsTitle(List<Tag2> tagList, String title) {
        for (Tag2 tag : tagList) {
            if (TextHelper.equalsIgnoreCase(tag.getName(), title))
                return true;
        }
        return false;
    }

    private static List<ItemMeta> toTagItems(List<Tag2> tagList) {
        List<ItemMeta> items = new ArrayList<ItemMeta>();
        for (Tag2 tag : tagList) {items.add(toTagItem(tag));}
        return items;
    }

    static ItemMeta toTagItem(Tag2 tag) {
        ItemMeta item = new ItemMeta();
        item.setSerial(tag.getId());
        item.setLabel(tag.getName());
        item.setViewType(2);
        return item;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing is written without note ids or without changes; additions are synced before
        // removals, each applied to every note id with the current account.
        if (!noteIds.isEmpty()) {
            if (!addedTagIds.isEmpty() || !removedTagIds.isEmpty()) {
                if (!addedTagIds.isEmpty()) {
                    tagDao.syncNoteTagRelations(GNotesApplication.getInstance().getAccountId(), noteIds, addedTagIds);
                }
                if (!removedTagIds.isEmpty()) {
                    tagDao.removeNoteTagRelations(GNotesApplication.getInstance().getAccountId(), noteIds, removedTagIds);
                }
            }
        }
    }
}
