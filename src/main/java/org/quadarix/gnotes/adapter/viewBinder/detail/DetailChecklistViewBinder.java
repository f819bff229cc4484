/*
 * Binds checklist rows in the note detail list and handles their editing. A row whose item isNew
 * is drawn as the title row; other rows get a check area, a drag handle and per-bind listeners,
 * which are attached after the old ones are cleared. focusState names the row, selection and focus
 * to restore: setFocusState fills it before a refresh, and bindView applies it to the matching row
 * and then resets it. Check toggles are deferred through ChecklistMoveTask, and insertItems adds
 * the items that moveListener builds from text.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.ValueCallback;
import org.quadarix.gnotes.adapter.holder.item.NoteEditHolder;
import org.quadarix.gnotes.adapter.viewBinder.ItemBinder;
import org.quadarix.gnotes.framework.model.detail.item.ChecklistItem;
import org.quadarix.gnotes.framework.model.detail.item.ItemType;
import org.quadarix.gnotes.framework.model.detail.item.DetailItem;
import org.quadarix.gnotes.framework.view.detail.NoteDetailAdapter;
import org.quadarix.gnotes.framework.view.detail.DetailLayoutMeasure;
import org.quadarix.gnotes.config.ItemLayoutProvider;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.gnotes.util.ViewUtils;
import org.quadarix.widget.WatcherEditText;

/**
 * Handles the checklist item layout inside {@link org.quadarix.gnotes.framework.view.detail.NoteDetailAdapter}.
 */
public final class DetailChecklistViewBinder extends BaseEditTextViewBinder implements ItemBinder {

    /**
     * Theme colors set by initTextColors from each constructor. They are static so the static
     * updateCheckState can use them, and the most recently constructed binder's theme wins.
     */
    private static int completedTextColor;
    private static int normalTextColor;
    private static int completedIconColor;

    private static int normalIconColor;
    /**
     * The RecyclerView parent recorded in createViewHolder; toggleCheckState looks through its
     * focused child.
     */
    ViewGroup parentView;

    /**
     * Turns text into checklist items for insertItems and receives the from and to indices of each
     * move from ChecklistMoveTask.
     */
    ChecklistItemOperations moveListener;

    // NOTE: Internal state variables.
    ListItemFocusState focusState = new ListItemFocusState();
    /**
     * True only while insertItems runs; the finally block clears it even when loading or inserting
     * throws.
     */
    private AtomicBoolean updating = new AtomicBoolean(false);

    // NOTE: Layout manipulation controls.
    private ItemTouchHelper.Callback touchCallback = new ChecklistItemTouchCallback(this);

    NoteDetailAdapter detailView;
    ItemTouchHelper touchHelper;
    View contentView;
    Drawable topShadow;

    Drawable bottomShadow;

    int shadowOffset;

    /**
     * Horizontal padding for a new item's text; other items get 0.
     */
    private int windowMargin;


    /**
     * Attaches the drag helper to the adapter's RecyclerView, so that view must already exist. It
     * also loads the shadow drawables, a 5dp shadow offset, the window margin and the static theme
     * colors from that view's context.
     */
    public DetailChecklistViewBinder(NoteDetailAdapter detailView) {
        this.detailView = detailView;
        this.touchHelper = new ItemTouchHelper(touchCallback);
        this.touchHelper.attachToRecyclerView(detailView.getCollectionView());
        Context context = detailView.getCollectionView().getContext();
        this.topShadow = context.getResources().getDrawable(R.drawable.primary_shadow_up);
        this.bottomShadow = context.getResources().getDrawable(R.drawable.primary_shadow_down);
        this.shadowOffset = CommonUtils.dpToPx(context, 5.0F);
        this.windowMargin = context.getResources().getDimensionPixelSize(R.dimen.window_margin);

        initTextColors(context);

    }

    public final void setMoveListener(ChecklistItemOperations moveListener) {

        this.moveListener = moveListener;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {

        this.parentView = parent;
        int layoutId = ItemLayoutProvider.getLayoutId();
        View root = inflater.inflate(layoutId, parent, false);
        NoteEditHolder holder = new NoteEditHolder(root);
        // The text watcher and back-key listener are made once per holder and keep that holder,
        // unlike the listeners bindView replaces on each bind.
        holder.setTextWatcher(new ChecklistItemTextWatcher(this, holder));
        holder.setBackKeyListener(new ChecklistItemBackKeyListener(this, holder));
        return holder;
    }

    private boolean isFocusedItem(long rowId) {

        // No row matches while itemId is null, which reset sets.
        return focusState.itemId != null && rowId == focusState.itemId.longValue();
    }

    /**
     * Detaches the listeners that bindView attaches to the editor, the check area and the drag
     * handle, plus the holder's own listeners, so a recycled holder stops reporting for its
     * previous item.
     */
    public static void clearListeners(NoteEditHolder viewHolder) {

        viewHolder.editText.setOnFocusChangeListener(null);
        viewHolder.editText.setAutoLinkListener(null);
        viewHolder.editText.setOnEditHistoryChangedListener(null);
        viewHolder.editText.setOnContactsItemClickListener(null);
        viewHolder.removeListeners();
        viewHolder.leftLayout.setOnClickListener(null);
        viewHolder.dragView.setOnTouchListener(null);
    }

    /**
     * Static so ChecklistMoveTask can restyle a row before moving it; it relies on colors already
     * loaded by a constructor.
     */
    static void updateCheckState(NoteEditHolder viewHolder, boolean isChecked) {

        if (isChecked) {
            viewHolder.checkIcon.setText(R.string.ic_svg_complete_check_on);
            viewHolder.checkIcon.setTextColor(completedIconColor);
            viewHolder.editText.setTextColor(completedTextColor);
        } else {
            viewHolder.checkIcon.setText(R.string.ic_svg_complete_check_off);
            viewHolder.checkIcon.setTextColor(normalIconColor);
            viewHolder.editText.setTextColor(normalTextColor);
        }
    }

    private void initTextColors(Context context) {

        completedTextColor = ThemeHelper.getTextColorPrimaryTint(context);
        normalTextColor = ThemeHelper.getTextColorPrimary(context);
        normalIconColor = ThemeHelper.getCheckboxColor(context);
        completedIconColor = ThemeHelper.getIconColorTertiary(context);
    }

    /**
     * The base class's editor commands act on focusedEditText and do nothing while it is null.
     */
    @Override
    protected final WatcherEditText getEditText() {

        return focusedEditText;
    }

    WatcherEditText focusedEditText;

    @Override
    public final boolean hasFocus() {

        return focusedEditText != null && focusedEditText.hasFocus();
    }

    /**
     * Inserts the items created from the given text into the note.
     *
     * @param position The desired position of the first item.
     */
    public final boolean insertItems(int position, String value, boolean isNew) {

        boolean inserted = false;
        try {
            updating.set(true);
            // Each item from moveListener is appended when position has reached the adapter's item
            // count, and otherwise inserted there. Position then advances so the items keep their
            // order; three items at position 2 land at 2, 3 and 4.
            List<ChecklistItem> newSelections = moveListener.loadItems(position, value, isNew);
            for (ChecklistItem item : newSelections) {
                if (position >= detailView.getItemCount()) {
                    detailView.addChecklistItem(item);
                } else {
                    detailView.insertChecklistItem(position, item);
                }
                ++position;
            }

            inserted = !newSelections.isEmpty();
            // Focus is queued for the last new item with the cursor at 0, and the refresh lets
            // bindView apply it. With no items, nothing is refreshed and false is returned.
            if (inserted) {
                ChecklistItem lastItem = newSelections.get(newSelections.size() - 1);
                setFocusState(Long.valueOf(lastItem.getChecklist().rowId), 0, 0, true);
                detailView.refresh(false);
            }
            return inserted;
        } finally {
            updating.set(false);
        }

    }

    @Override
    public final void bindView(
        RecyclerView.ViewHolder viewHolder,
        int position,
        Object data,
        ItemClickListener listener,
        ValueCallback callback) {

        ChecklistItem item = (ChecklistItem) data;
        NoteEditHolder baseHolder = (NoteEditHolder) viewHolder;
        baseHolder.bind(position, item);
        org.quadarix.gnotes.attachment.ChecklistItem checklistItem = item.getChecklist();
        final WatcherEditText editText = baseHolder.editText;
        // Clearing comes before the text is set, so the new text is not reported through the
        // listeners of the item this holder showed before.
        clearListeners(baseHolder); // NOTE: Prep for cell reuse.
        setTextWithHighlight(editText, checklistItem.title);
        // A new item is drawn as the title row: no check area or drag handle, window-margin
        // padding, the title hint, and bold text in the normal color.
        if (checklistItem.isNew()) {
            // A focus reset requested through requestFocusReset is used up by the first new item
            // bound after it.
            if (needsFocusReset) {
                baseHolder.startFocusCheck();
                needsFocusReset = false;
            }
            baseHolder.leftLayout.setVisibility(View.GONE);
            baseHolder.dragView.setVisibility(View.GONE);
            ViewUtils.setHorizontalPadding(editText, windowMargin);
            editText.setHint(R.string.checklist_title_hint);
            editText.setTypeface(null, Typeface.BOLD);
            editText.setTextColor(normalTextColor);
            ViewUtils.setVisibility(baseHolder.divider, windowMargin);
        } else {
            // NOTE: Only the first item shows the hint while there are fewer than two items.
            if (position == 1 && detailView.getChecklistCount() < 2) {
                editText.setHint(R.string.checklist_item_hint);
            } else {
                editText.setHint("");
            }

            ViewUtils.setHorizontalPadding(editText, 0);
            editText.setTypeface(null, Typeface.NORMAL);
            baseHolder.leftLayout.setVisibility(View.VISIBLE);

            // Only a bound, unchecked row that is not waiting for focus can be dragged. Otherwise
            // the handle is INVISIBLE and keeps its space.
            boolean enableDragging = baseHolder.isBound() && !checklistItem.checked
                && !isFocusedItem(checklistItem.rowId);
            baseHolder.dragView.setVisibility(enableDragging ? View.VISIBLE : View.INVISIBLE);
            updateCheckState(baseHolder, checklistItem.checked);
            ViewUtils.setVisibility(baseHolder.divider, View.VISIBLE);
        }

        editText.setAutoLinkListener(autoLinkListener);
        editText.setOnEditHistoryChangedListener(editHistoryListener);
        editText.setOnContactsItemClickListener(contactsItemClickListener);
        baseHolder.addListeners();
        baseHolder.leftLayout.setOnClickListener(new ChecklistItemClickListener(this, baseHolder, item));
        baseHolder.deleteButton.setOnClickListener(new ChecklistItemDeleteClickListener(this, baseHolder));
        // The drag listener follows the same isBound check, so an unbound row's handle has no
        // touch handling.
        baseHolder.dragView.setOnTouchListener(
            baseHolder.isBound() ? new ChecklistItemDragTouchListener(this, baseHolder) : null);
        editText.setOnFocusChangeListener(
            new ChecklistItemFocusListener(this, item, baseHolder));
        // The row named by focusState gets its stored selection and focus back. The state is then
        // cleared so later binds of that row leave the cursor alone.
        if (isFocusedItem(checklistItem.rowId)) {
            baseHolder
                .selectText(focusState.selectionStart,
                    focusState.selectionEnd,
                    focusState.focused);
            focusState.reset();
        }
    }

    @Override
    public final long getItemId(int position) {

        // The checklist's rowId serves as the stable id; an item without checklist data gets 0.
        DetailItem holder = detailView.getItem(position);
        org.quadarix.gnotes.attachment.ChecklistItem checklist = (org.quadarix.gnotes.attachment.ChecklistItem) holder.getData();
        return checklist == null ? 0L : checklist.rowId;
    }


    final void setFocusState(Long rowId, int start, int end, boolean focused) {
        // Starting from a reset keeps an old selection from mixing with the new row id.
        focusState.reset();
        focusState.itemId = rowId;
        focusState.setSelectionStart(start).setSelectionEnd(end).setFocused(focused);
    }

    public final void resetFocusState() {
        focusState.reset();
    }

    // Adapter positions are passed on unchanged as move indices.
    static int toMoveIndex(int position) {
        return position;
    }

    void scrollByTextHeight(String text, int visibleHeight) {
        // Scrolls up by the measured height only when the text is taller than visibleHeight. For
        // example, 600px of text in a 400px area scrolls by -600, while 300px of text does
        // nothing.
        int textHeight = DetailLayoutMeasure.measureText(detailView.getCollectionView().getWidth(), text);
        if (textHeight > visibleHeight) {
            detailView.getCollectionView().smoothScrollBy(0, -textHeight);
        }
    }

    void toggleCheckState(NoteEditHolder holder, ChecklistItem item) {
        org.quadarix.gnotes.attachment.ChecklistItem checklist = item.getChecklist();
        // Acts only when the check area's tag holds this item's row id; a mismatched or missing
        // tag leaves the click without effect.
        if (holder.leftLayout.getTag() != null && ((Long) holder.leftLayout.getTag()).longValue() == checklist.rowId) {
            boolean checked = !checklist.checked;
            // A row whose editor has focus hands focus back to the note editor instead of having
            // its selection recorded.
            if (holder.editText.hasFocus()) {
                detailView.requestEditorFocus();
            } else {
                // Remember the focused item so its selection survives the move.
                focusState.reset();
                if (parentView != null) {
                    View focusedChild = parentView.getFocusedChild();
                    // Only a focused checklist row whose editor tag is a Long row id is recorded,
                    // and the new checked value is stored as its focused flag.
                    if (focusedChild != null && focusedChild.getId() == R.id.detail_list_checklist_item) {
                        WatcherEditText text = (WatcherEditText) focusedChild.findViewById(R.id.edit_text);
                        if (text.getTag() instanceof Long) {
                            setFocusState((Long) text.getTag(), text.getSelectionStart(), text.getSelectionEnd(),
                                checked);
                        }
                    }
                }
            }
            // The restyle and move run 100 ms later through ChecklistMoveTask, which is posted on
            // the check area.
            holder.leftLayout.postDelayed(new ChecklistMoveTask(this, holder, checked, item), 100L);
        }
    }

    boolean isOnlyChecklistItem(int position) {
        // True when position 1 holds the list's only checklist item.
        return position == 1 && detailView.getChecklistCount() == 1;
    }

    org.quadarix.gnotes.attachment.ChecklistItem getChecklistAt(int position) {
        // Null when position has no entry or holds something other than a checklist.
        DetailItem entry = detailView.getItem(position);
        return entry != null && entry.getType() == ItemType.CHECKLIST
            ? (org.quadarix.gnotes.attachment.ChecklistItem) entry.getData() : null;
    }

    /**
     * Keeps track of the focus state of the note as needed for checklist items.
     */
    public static class ListItemFocusState extends EditTextFocusState {

        Long itemId;
        public static final Creator<ListItemFocusState> CREATOR = new
            ListItemFocusStateCreator();

        @Override
        public final void reset() {

            // Clearing itemId as well makes isFocusedItem match no row.
            itemId = null;
            super.reset();
        }

        @Override
        public int describeContents() {

            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {

            // The base fields are written first, matching the order in which the Parcel
            // constructor reads them back.
            super.writeToParcel(out, flags);
            // itemId is written as a nullable value, so a null itemId after reset() is kept as null.
            out.writeValue(itemId);
        }

        public ListItemFocusState() {

        }

        protected ListItemFocusState(Parcel in) {

            super(in);
            // A parcel gives back a null itemId when no item was pending focus.
            itemId = (Long) in.readValue(Long.class.getClassLoader());
        }
    }
}
