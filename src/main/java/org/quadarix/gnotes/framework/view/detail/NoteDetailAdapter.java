/*
 * Backs the note detail RecyclerView with a flat list of DetailItem rows. loadItems turns a
 * DetailModel into rows, adding a gap row, an optional ad row and a trailing margin row, and
 * counts checklist, file and image entries. Each row's ItemType ordinal is its view type and
 * selects the ItemBinder that creates and binds its holder. The checklist and content binders also
 * edit text, so listener setters, toolbar actions and search actions are fanned out to both of
 * them. Edit mode and the counters are shared state that the mutators update, and refresh rebinds
 * everything.
 */
package org.quadarix.gnotes.framework.view.detail;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.ValueCallback;
import org.quadarix.gnotes.adapter.viewBinder.ItemBinder;
import org.quadarix.gnotes.adapter.viewBinder.detail.AdsViewBinder;
import org.quadarix.gnotes.adapter.viewBinder.detail.AttachmentViewBinder;
import org.quadarix.gnotes.adapter.viewBinder.detail.ChecklistItemOperations;
import org.quadarix.gnotes.adapter.viewBinder.detail.DetailChecklistViewBinder;
import org.quadarix.gnotes.adapter.viewBinder.detail.EditTextOperations;
import org.quadarix.gnotes.adapter.viewBinder.detail.GapViewBinder;
import org.quadarix.gnotes.adapter.viewBinder.detail.ImageViewBinder;
import org.quadarix.gnotes.adapter.viewBinder.detail.MarginViewBinder;
import org.quadarix.gnotes.adapter.viewBinder.detail.TextItemViewBinder;
import org.quadarix.gnotes.adapter.holder.item.EditorHolder;
import org.quadarix.gnotes.adapter.holder.item.NoteEditHolder;
import org.quadarix.gnotes.ads.AdsBase;
import org.quadarix.gnotes.ads.AdsManager;
import org.quadarix.gnotes.ads.AdsRegistry;
import org.quadarix.gnotes.attachment.ContactInfo;
import org.quadarix.gnotes.framework.model.detail.DetailModel;
import org.quadarix.gnotes.framework.model.detail.item.AdsItem;
import org.quadarix.gnotes.framework.model.detail.item.ChecklistItem;
import org.quadarix.gnotes.framework.model.detail.item.ContentItem;
import org.quadarix.gnotes.framework.model.detail.item.DetailItem;
import org.quadarix.gnotes.framework.model.detail.item.GapItem;
import org.quadarix.gnotes.framework.model.detail.item.ItemType;
import org.quadarix.gnotes.framework.model.detail.item.MarginItem;
import org.quadarix.gnotes.helper.SearchAction;
import org.quadarix.gnotes.helper.ToolbarAction;
import org.quadarix.gnotes.util.ViewUtils;
import org.quadarix.widget.AutoLinkEditText.AutoLinkEditListener;
import org.quadarix.widget.LocatorTextView.OnContactsItemClickListener;
import org.quadarix.widget.OnEditHistoryChangedListener;

public final class NoteDetailAdapter extends RecyclerView.Adapter {

    private final NoteEditorCollectionView collectionView;
    private final LayoutInflater inflater;
    private final TextItemViewBinder contentBinder;
    private final DetailChecklistViewBinder checklistBinder;
    private final ImageViewBinder imageBinder;
    private final AttachmentViewBinder fileBinder;
    private final AdsViewBinder adsBinder;

    /**
     * Maps view type to binder, keyed by ItemType ordinal, so getItemViewType's result can be
     * looked up directly in onCreateViewHolder, onBindViewHolder and getItemId.
     */
    private final SparseArray<ItemBinder> viewBinders = new SparseArray<ItemBinder>();
    /**
     * Holds only the two text-editing binders, checklist and content. HashMap order is
     * unspecified, so which one dispatchEditorEvent tries first is not fixed.
     */
    private final Map<ItemType, EditTextOperations> binderByType =
            new HashMap<ItemType, EditTextOperations>();

    /**
     * loadItems replaces this list wholesale; the add, insert and remove helpers change it in
     * place without notifying the RecyclerView.
     */
    private List<DetailItem> items = new ArrayList<DetailItem>();
    /**
     * True when the loaded note is a checklist. It decides where the gap row goes, which binder
     * gets a focus reset and whether a gap tap moves the cursor.
     */
    private boolean headerEnabled = false;
    private boolean editMode = false;

    /**
     * Kept by loadItems and the checklist mutators. At load time checklistCount and checkedCount
     * leave out checklist entries that report isNew.
     */
    private int checklistCount = 0;
    private int checkedCount = 0;
    private int spareCount = 0;
    private int fileCount = 0;
    private int imageCount = 0;

    private ItemClickListener<DetailItem> itemClickListener;
    private ValueCallback<DetailItem> itemActionListener;

    private DetailLayoutMeasure viewState = new DetailLayoutMeasure();

    public NoteDetailAdapter(AppCompatActivity activity,
                             NoteEditorCollectionView collectionView) {
        this.collectionView = collectionView;
        this.inflater = activity.getLayoutInflater();
        this.contentBinder = new TextItemViewBinder(collectionView);
        this.checklistBinder = new DetailChecklistViewBinder(this);
        this.imageBinder = new ImageViewBinder(this);
        this.fileBinder = new AttachmentViewBinder(this);
        this.adsBinder = new AdsViewBinder();

        // Every binder is registered by ItemType ordinal. Only checklist and content also go into
        // binderByType, because gap, margin and ads rows take no text.
        viewBinders.put(ItemType.CONTENT.ordinal(), contentBinder);
        viewBinders.put(ItemType.CHECKLIST.ordinal(), checklistBinder);
        viewBinders.put(ItemType.GAP.ordinal(), new GapViewBinder(this));
        viewBinders.put(ItemType.ATTACH_IMAGE.ordinal(), imageBinder);
        viewBinders.put(ItemType.ATTACH_FILE.ordinal(), fileBinder);
        viewBinders.put(ItemType.MARGIN.ordinal(), new MarginViewBinder());
        viewBinders.put(ItemType.ADS.ordinal(), adsBinder);

        binderByType.put(ItemType.CHECKLIST, checklistBinder);
        binderByType.put(ItemType.CONTENT, contentBinder);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setContactsClickListener(OnContactsItemClickListener listener) {
        for (EditTextOperations data : binderByType.values()) {
            data.setContactsItemClickListener(listener);
        }
    }

    public void setItemClickListener(ItemClickListener<DetailItem> listener) {
        this.itemClickListener = listener;
    }

    public void setItemActionListener(ValueCallback<DetailItem> listener) {
        this.itemActionListener = listener;
    }

    /**
     * The same callback serves both image and file rows.
     */
    public void setAttachmentData(DetailItemCallback attachmentData) {
        imageBinder.setCallback(attachmentData);
        fileBinder.setListener(attachmentData);
    }

    public void setChecklistListener(ChecklistItemOperations callback) {
        checklistBinder.setMoveListener(callback);
    }

    public void setAutoLinkListener(AutoLinkEditListener autoLinkEditListener) {
        for (EditTextOperations data : binderByType.values()) {
            data.setAutoLinkListener(autoLinkEditListener);
        }
    }

    public void setEditHistoryListener(OnEditHistoryChangedListener listener) {
        for (EditTextOperations data : binderByType.values()) {
            data.setEditHistoryListener(listener);
        }
    }

    public NoteEditorCollectionView getCollectionView() {
        return collectionView;
    }

    public void removeAdItem() {
        // Stops after the first AdsItem: removing from the list inside a for-each and then
        // continuing would make the iterator throw ConcurrentModificationException.
        for (DetailItem item : items) {
            if (item instanceof AdsItem) {
                items.remove(item);
                refresh(false);
                break;
            }
        }
    }

    public void loadItems(DetailModel model) {
        headerEnabled = model.createNoteInfo().isChecklist();

        // The model's list object is added to below and then kept as items, so the gap, ad and
        // margin rows also appear in that same list.
        List<DetailItem> itemList = model.getAttachmentList();
        // Counters are recounted from scratch on each load. A checked, saved checklist entry
        // counts toward both checkedCount and checklistCount; a new one counts toward neither.
        checklistCount = checkedCount = fileCount = imageCount = 0;
        for (DetailItem item : itemList) {
            switch (item.getType()) {
                case CHECKLIST:
                    org.quadarix.gnotes.attachment.ChecklistItem checklistItem =
                            (org.quadarix.gnotes.attachment.ChecklistItem) item.getData();
                    if (!checklistItem.isNew()) {
                        if (checklistItem.checked) {
                            checkedCount++;
                        }
                        checklistCount++;
                    }
                    break;
                case ATTACH_FILE:
                    fileCount++;
                    break;
                case ATTACH_IMAGE:
                    imageCount++;
                    break;
            }
        }

        final int attachmentCount = fileCount + imageCount;
        // Gap index: with a checklist of 3 saved entries it is 4, and in a plain note it is 1.
        // List.add throws IndexOutOfBoundsException if the list is shorter than that index.
        int bottomPadding =
                headerEnabled ? checklistCount + 1 : 1;
        itemList.add(bottomPadding, new GapItem());

        final boolean isEditOperation = model.isEditable();
        final boolean hasFile = fileCount > 0;
        final boolean hasImageContent = imageCount > 0;

        // Stays true when a banner or related ad row is added. It becomes false in edit mode, or
        // when NoteDetailAds is unavailable or its weight rule fails.
        boolean hasRelatedAds = true;
        if (isEditOperation) {
            hasRelatedAds = false;
        } else {
            AdsManager.getInstance();
            // The banner placement wins; NoteDetailAds is considered only when no banner is
            // available.
            if (AdsManager.hasAd("NoteDetailBannerAds")) {
                itemList.add(new AdsItem("NoteDetailBannerAds"));
            } else {
                AdsManager.getInstance();
                if (AdsManager.hasAd("NoteDetailAds")) {
                    AdsManager.getInstance();
                    AdsBase ad = AdsRegistry.getAd("NoteDetailAds");
                    // A missing registry entry counts as weight 0, which, like any weight other
                    // than 1 or 2, adds the ad unconditionally. Example: weight 2 with two files
                    // and no images adds no ad and clears hasRelatedAds.
                    int weight = ad == null ? 0 : ad.getWeight();
                    // Weight 1 needs any attachment, weight 2 needs an image
                    if (weight == 1) {
                        if (hasFile || hasImageContent) {
                            itemList.add(new AdsItem("NoteDetailAds"));
                        } else {
                            hasRelatedAds = false;
                        }
                    } else if (weight == 2) {
                        if (hasImageContent) {
                            itemList.add(new AdsItem("NoteDetailAds"));
                        } else {
                            hasRelatedAds = false;
                        }
                    } else {
                        itemList.add(new AdsItem("NoteDetailAds"));
                    }
                } else {
                    hasRelatedAds = false;
                }
            }
        }

        // Edit mode is forced off when the note has no file or image attachments; otherwise it
        // keeps its value from before the load.
        if (attachmentCount == 0) {
            editMode = false;
        }
        // The trailing margin row goes after any ad row and is added only when there is an
        // attachment or an ad.
        if (attachmentCount > 0 || hasRelatedAds) {
            itemList.add(new MarginItem());
        }

        // With unsaved changes, the main editor binder is asked to reset focus: the checklist
        // binder for checklist notes and the content binder otherwise.
        if (model.hasUnsavedChanges()) {
            if (headerEnabled) {
                checklistBinder.requestFocusReset();
            } else {
                contentBinder.requestFocusReset();
            }
        }
        items = itemList;
        refresh(false);
    }

    public List<DetailItem> getItems() {
        return items;
    }

    public void setViewState(DetailLayoutMeasure viewState) {
        this.viewState = viewState;
    }

    public void toggleEditMode() {
        editMode = !editMode;
        refresh(false);
    }

    public void refresh(boolean animate) {
        // A null animator turns off item animations, so refresh(false) rebinds every row without
        // animating.
        RecyclerView.ItemAnimator itemAnimator = null;
        if (animate) {
            itemAnimator = new DefaultItemAnimator();
        }
        collectionView.setItemAnimator(itemAnimator);
        notifyDataSetChanged();
    }

    public DetailItem getItem(int position) {
        // Out-of-range positions return null instead of throwing; onBindViewHolder and
        // getItemViewType rely on this.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // viewType is an ItemType ordinal from getItemViewType. SparseArray.get returns null for
        // an ordinal with no registered binder.
        ItemBinder itemBinder = viewBinders.get(viewType);
        return itemBinder.createViewHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DetailItem item = getItem(position);
        if (item != null) {
            ItemBinder itemBinder = viewBinders.get(item.getType().ordinal());
            itemBinder.bindView(holder, position, item, itemClickListener,
                    itemActionListener);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the binder for the row's type, given only the position.
        int viewType = getItemViewType(position);
        ItemBinder binder = viewBinders.get(viewType);
        return binder.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A missing item falls back to view type 0.
        DetailItem item = getItem(position);
        return item == null ? 0 : item.getType().ordinal();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Text holders have their listeners removed when recycled; other holder types are left as
        // they are.
        if (holder instanceof EditorHolder) {
            contentBinder.unbindListeners((EditorHolder) holder);
        } else if (holder instanceof NoteEditHolder) {
            DetailChecklistViewBinder.clearListeners((NoteEditHolder) holder);
            ((NoteEditHolder) holder).unbind();
        }
    }

    public void dispatchEditorEvent(ToolbarAction action, Object value) {
        // The toolbar acts on whichever text binder currently has focus; if neither is focused,
        // the action is dropped.
        EditTextOperations item = null;
        for (EditTextOperations data : binderByType.values()) {
            if (data.hasFocus()) {
                item = data;
                break;
            }
        }

        if (item == null) {
            return;
        }

        switch (action) {
            // For ADD_TIME and ADD_VOICE_MSG the value must be a String, and for ADD_CONTACT a
            // ContactInfo; any other type throws ClassCastException. Actions with no case here are
            // ignored.
            case ADD_TIME:
            case ADD_VOICE_MSG:
                item.insertText((String) value);
                break;
            case ADD_PARAGRAPH:
                item.toggleParagraph();
                break;
            case UNDO:
                item.undo();
                break;
            case REDO:
                item.redo();
                break;
            case ADD_CONTACT: {
                final ContactInfo info = (ContactInfo) value;
                item.applyFormat(info);
                break;
            }
        }
    }

    public boolean clearEditMode() {
        // Returns whether edit mode was on and has now been turned off, and rebinds rows only in
        // that case.
        if (editMode) {
            editMode = false;
            refresh(false);
            return true;
        }
        return false;
    }

    public void dispatchActionEvent(SearchAction action, Object value) {
        switch (action) {
            // Highlight changes need a rebind to show, so ADD and CLEAR refresh; PREVIOUS and NEXT
            // only scroll the content binder.
            case ADD:
                String text = (String) value;
                for (EditTextOperations data : binderByType.values()) {
                    data.setHighlightText(text);
                }
                refresh(false);
                break;
            case CLEAR:
                for (EditTextOperations data : binderByType.values()) {
                    data.clearHighlight();
                }
                refresh(false);
                break;
            case PREVIOUS:
                contentBinder.scrollToPreviousLine();
                break;
            case NEXT:
                contentBinder.scrollToNextLine();
                break;
        }
    }

    public void requestEditorFocus() {
        // View.hasFocus is also true when a child row holds focus. In that case the keyboard is
        // hidden and focus moves to the list itself; the checklist focus state is reset either
        // way.
        if (collectionView.hasFocus()) {
            ViewUtils.hideKeyboard(collectionView);
            collectionView.requestFocus();
        }
        checklistBinder.resetFocusState();
    }

    public int getChecklistCount() {
        return checklistCount;
    }

    public int getCheckedCount() {
        return checkedCount;
    }

    /**
     * Returns the list position of the first checked checklist item, or the
     * number of checklist items when none is checked.
     */
    public int getFirstCheckedIndex() {
        // index counts every row, while count counts only checklist rows. Example: rows CONTENT,
        // unchecked, checked give 2, a position; rows CONTENT, unchecked, unchecked, GAP also give
        // 2, which here is a count.
        int count = 0;
        int index = 0;
        for (DetailItem item : items) {
            if (item.getType() == ItemType.CHECKLIST) {
                count++;
                org.quadarix.gnotes.attachment.ChecklistItem checklistItem = (org.quadarix.gnotes.attachment.ChecklistItem)
                        item.getData();
                if (checklistItem.checked) {
                    return index;
                }
            }
            index++;
        }
        return count;
    }

    /**
     * The row at pos must be a checklist row, because its data is cast to org.quadarix.gnotes.attachment.ChecklistItem to adjust the
     * counts.
     */
    public void removeItem(int pos) {
        // The item is read before removal so its checked flag can adjust the counters; the
        // RecyclerView is not notified here.
        DetailItem item = items.get(pos);
        items.remove(pos);
        org.quadarix.gnotes.attachment.ChecklistItem data = (org.quadarix.gnotes.attachment.ChecklistItem) item.getData();
        if (data.checked) {
            checkedCount--;
        }
        checklistCount--;
    }

    public void addChecklistItem(ChecklistItem item) {
        // The row is appended after every existing row, including any gap, ad and margin rows. The
        // counters change, but the RecyclerView is not notified.
        items.add(item);
        if (item.getChecklist().checked) {
            checkedCount++;
        }
        checklistCount++;
    }

    public void insertChecklistItem(int index, ChecklistItem item) {
        // Follows the same counter rules as addChecklistItem but inserts at a chosen index; an
        // index past the end throws IndexOutOfBoundsException.
        items.add(index, item);
        if (item.getChecklist().checked) {
            checkedCount++;
        }
        checklistCount++;
    }

    public DetailLayoutMeasure getViewState() {
        return viewState;
    }

    public void notifyListEnd() {
        // Only plain notes move the cursor; for checklist notes a gap tap does nothing.
        if (!headerEnabled) {
            contentBinder.moveCursorToEnd();
        }
    }

    public void requestFocusIfNeeded(boolean hasFocus) {
        // When false is passed, focus goes to the list itself and the keyboard is hidden; true
        // leaves everything as it is.
        if (!hasFocus) {
            collectionView.requestFocus();
            ViewUtils.hideKeyboard(collectionView);
        }
    }

    public void setCheckedCount(int checkedCount) {
        // Overrides the counter directly, without recounting the items.
        this.checkedCount = checkedCount;
    }

    public void setContentText(String text) {
        // Every CONTENT row gets the text, not just the first. Nothing is rebound, so visible rows
        // show the change only after a refresh.
        for (DetailItem item : items) {
            if (item.getType() == ItemType.CONTENT) {
                ContentItem contentItem = (ContentItem) item;
                contentItem.setContent(text);
            }
        }
    }

    public void setAdsClickListener(View.OnClickListener clickListener) {
        adsBinder.setClickListener(clickListener);
    }
}
