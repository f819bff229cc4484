/*
 * Shared base for the note list and grid adapters. It holds notes either as a Cursor read per
 * position or as an in-memory List, whichever the last setData call supplied. Adapter positions
 * map to data positions by skipping a header slot. That slot exists only while the head view is
 * not an EmptyHeadView and select mode is off, so changing either shifts every position by one.
 * Selected notes are kept by string id, and each real add or remove triggers a full redraw and the
 * registered Callback.
 */
package org.quadarix.widget.noteList;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.quadarix.gnotes.adapter.note.NoteCursorReader;
import org.quadarix.gnotes.adapter.note.NoteItem;
import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.ValueCallback;
import org.quadarix.widget.noteList.headView.EmptyHeadView;
import org.quadarix.widget.noteList.headView.HeadViewBase;

public abstract class NoteListBaseAdapter extends RecyclerView.Adapter
    implements IMultiSelectable<String, NoteItem> {

  /**
   * CURSOR reads each note from mCursor on demand; MODEL indexes into mData.
   */
  enum DataType {
    CURSOR, MODEL;
  }

  protected ItemClickListener<NoteItem> mItemClickListener;
  protected ValueCallback<NoteItem> mItemLongClickListener;

  protected Context mContext;
  private Cursor mCursor;
  private DataType mDataType;
  private NoteCursorReader mCursorHelper;

  /**
   * Passed to every note read from the cursor through setDateMode; it does not touch MODEL data.
   */
  private int mSortBy = 4;
  protected boolean mShowContent = true;

  private List<NoteItem> mData = new ArrayList<NoteItem>();

  private boolean mIsInSelectionMode = false;

  /**
   * Keyed by string id; addSelection ignores an id that is already present.
   */
  private HashMap<String, NoteItem> mSelectItems = new HashMap<String, NoteItem>();

  private IMultiSelectable.Callback mCallback;

  private Set<Long> mDisplayAttachIds;
  protected HeadViewBase mHeadView;

  public NoteListBaseAdapter(Context context) {
    mDisplayAttachIds = new HashSet<Long>();
    mDataType = DataType.CURSOR;
    mHeadView = new EmptyHeadView();

    mContext = context;
    mCursorHelper = new NoteCursorReader();
  }

  public Context getContext() {
    return mContext;
  }

  public void release() {
  }

  public void setOnItemClickListener(ItemClickListener<NoteItem> listener) {
    mItemClickListener = listener;
  }

  public void setOnItemLongClickListener(ValueCallback<NoteItem> callback) {
    mItemLongClickListener = callback;
  }

  public void setData(Cursor cursor, int sortBy, boolean showContent, boolean partialUpdate) {
    // The count is taken before the swap so that it can be compared with the new one.
    int oldCount = getItemCount();
    mDataType = DataType.CURSOR;
    mCursor = cursor;
    mSortBy = sortBy;
    mShowContent = showContent;

    // Rows from 1 onward are refreshed in place only with partialUpdate set, a header present,
    // more than one item and an unchanged count; the header row is left alone. Example: 11 items
    // before and after gives notifyItemRangeChanged(1, 10). Otherwise the whole list is redrawn.
    if (partialUpdate && hasAdsHeader() && getItemCount() > 1 && getItemCount() == oldCount) {
      notifyItemRangeChanged(1, getItemCount() - 1);
    } else {
      notifyDataSetChanged();
    }
  }

  /**
   * Switches to MODEL data and applies the same partial-refresh rule as the cursor overload, with
   * no partialUpdate flag.
   */
  public void setData(List<NoteItem> data) {
    int oldCount = getItemCount();
    mDataType = DataType.MODEL;
    mData = data;
    if (hasAdsHeader() && getItemCount() > 1 && getItemCount() == oldCount) {
      notifyItemRangeChanged(1, getItemCount() - 1);
    } else {
      notifyDataSetChanged();
    }
  }

  private boolean isCursorValid() {
    return mCursor != null && !mCursor.isClosed();
  }

  /**
   * Returns null for the header slot, whose real position is -1, and for any position out of
   * range, so callers must handle null. Cursor rows are read through mCursorHelper on every call.
   */
  protected NoteItem getItem(int position) {
    NoteItem item = null;
    if (mDataType == DataType.MODEL) {
      if (getRealPosition(position) >= 0 && getRealPosition(position) < mData.size()) {
        item = mData.get(getRealPosition(position));
      }
    } else {
      if (isCursorValid() && getRealPosition(position) >= 0
          && getRealPosition(position) < mCursor.getCount()) {
        item = mCursorHelper.readNote(mCursor, getRealPosition(position));
        if (item != null) {
          item.setDateMode(mSortBy);
        }
      }
    }
    return item;
  }

  @Override
  public long getItemId(int position) {
    NoteItem item = getItem(position);
    // Gives -1 for the header and for out-of-range positions; otherwise the id is the note's
    // reminderId.
    return (item == null ? -1 : item.reminderId);
  }

  /**
   * With a header, adapter position 0 maps to -1 and position 1 maps to data index 0.
   */
  private int getRealPosition(int position) {
    if (hasHeader()) {
      position -= 1;
    }
    return position;
  }

  @Override
  public int getItemCount() {
    if (mDataType == DataType.MODEL) {
      // Both data modes add one slot for the header.
      if (hasHeader()) {
        return mData.size() + 1;
      } else {
        return mData.size();
      }
    } else {
      if (isCursorValid()) {
        if (hasHeader()) {
          return mCursor.getCount() + 1;
        } else {
          return mCursor.getCount();
        }
      }
    }

    // Reached only in CURSOR mode when the cursor is null or closed.
    return 0;
  }

  @Override
  public Map<String, NoteItem> getSelections() {
    return mSelectItems;
  }

  @Override
  public boolean isSelected(String sId) {
    return mSelectItems.containsKey(sId);
  }

  @Override
  public void selectAll() {
  }

  @Override
  public void unSelectAll() {
  }

  @Override
  public void addSelection(String sId, NoteItem reminder) {
    // A duplicate id changes nothing, so the callback fires only when the size really changes.
    if (!mSelectItems.containsKey(sId)) {
      mSelectItems.put(sId, reminder);
      notifyDataSetChanged();

      if (mCallback != null) {
        mCallback.onSelectionChanged(mSelectItems.size());
      }
    }

  }

  @Override
  public void removeSelection(String sId) {
    if (mSelectItems.containsKey(sId)) {
      mSelectItems.remove(sId);
      notifyDataSetChanged();

      if (mCallback != null) {
        mCallback.onSelectionChanged(mSelectItems.size());
      }
    }
  }

  @Override
  public void clearSelections() {
    // Redraws the whole list but makes no onSelectionChanged call.
    mSelectItems.clear();
    notifyDataSetChanged();
  }

  @Override
  public void setInSelectMode(boolean inMode) {
    // Only stores the flag. hasHeader reads it, so entering select mode drops the header slot and
    // shifts positions without any notify call here.
    mIsInSelectionMode = inMode;
  }

  @Override
  public boolean isInSelectMode() {
    return mIsInSelectionMode;
  }

  @Override
  public void registerCallback(Callback cb) {
    mCallback = cb;
  }

  public boolean isDownloadingAttachment(long id) {
    return mDisplayAttachIds.contains(id);
  }

  /**
   * Returns -1 here; NoteGridAdapter overrides it to compute a column count.
   */
  public int measureItemSpanCount(int columnWidth) {
    return -1;
  }

  public boolean hasHeader() {
    return !isInSelectMode() && !(mHeadView instanceof EmptyHeadView);
  }

  /**
   * Uses exactly the same test as hasHeader.
   */
  public boolean hasAdsHeader() {
    return !isInSelectMode() && !(mHeadView instanceof EmptyHeadView);
  }

  /**
   * Makes no notify call, although switching to or from an EmptyHeadView changes getItemCount.
   */
  public void setHeadView(HeadViewBase view) {
    mHeadView = view;
  }

  public HeadViewBase getHeadView() {
    return mHeadView;
  }

  public void addDisplayAttachmentId(long id) {
    // Ids are stored in a set, so adding the same id twice has no effect.
    mDisplayAttachIds.add(id);
  }

  public boolean hasDisplayAttachment() {
    return !mDisplayAttachIds.isEmpty();
  }
}
