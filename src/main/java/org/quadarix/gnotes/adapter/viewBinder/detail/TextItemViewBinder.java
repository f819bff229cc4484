/*
 * Binds the single free-text editor row of the note detail list and keeps its holder for later
 * scroll, undo, redo and cursor calls. Each bind detaches the previous listeners, sets the
 * highlighted text and reattaches fresh listeners. A new EditorTextWatcher then forwards every
 * edit to the collection view. Focus is restored in one of two ways: the holder's focus check runs
 * once when needsFocusReset is set, or else any pending selection in focusState is applied. The
 * two scroll methods move the collection between lines containing highlightText.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.ValueCallback;
import org.quadarix.gnotes.adapter.holder.item.EditorHolder;
import org.quadarix.gnotes.adapter.viewBinder.ItemBinder;
import org.quadarix.gnotes.contact.SpannableFormatter;
import org.quadarix.gnotes.framework.model.detail.item.ContentItem;
import org.quadarix.gnotes.framework.view.detail.NoteEditorCollectionView;
import org.quadarix.gnotes.config.ItemLayoutProvider;
import org.quadarix.gnotes.util.TextHelper;
import org.quadarix.widget.WatcherEditText;

public final class TextItemViewBinder extends BaseEditTextViewBinder
    implements ItemBinder {

  /**
   * Its scroll offset and padding drive the search scrolling, and it receives text changes through
   * EditorTextWatcher.
   */
  NoteEditorCollectionView collectionView;

  /**
   * Holder from the latest createViewHolder call. getEditText, the scroll methods, undo and redo
   * read its editor without a null check, so they need a holder to exist.
   */
  private EditorHolder holder;

  private TextWatcher textWatcher;

  /**
   * Pending selection, applied on the next bind when needsFocusReset is not set and then reset.
   */
  private EditTextFocusState focusState = new EditTextFocusState();

  private ViewGroup parent;

  public TextItemViewBinder(NoteEditorCollectionView collectionView) {
    this.collectionView = collectionView;
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
    this.parent = parent;
    View view = inflater.inflate(ItemLayoutProvider.getEditorLayoutId(), parent, false);
    holder = new EditorHolder(view);
    return holder;
  }

  @Override
  public long getItemId(int position) {
    // Fixed stable id for the single editor row; attachment rows use 12000 plus their own id.
    return 10000;
  }

  @Override
  protected WatcherEditText getEditText() {
    return holder.editor;
  }

  /**
   * Detaches the link, edit history and contact listeners and the last text watcher, so a rebind
   * never leaves two watchers on one editor.
   */
  public void unbindListeners(EditorHolder holder) {
    holder.editor.setAutoLinkListener(null);
    holder.editor.setOnEditHistoryChangedListener(null);
    holder.editor.setOnContactsItemClickListener(null);

    if (textWatcher != null) {
      holder.editor.removeTextChangedListener(textWatcher);
    }
  }

  @Override
  public void bindView(RecyclerView.ViewHolder viewHolder, int position, Object data,
      ItemClickListener clickListener, ValueCallback valueListener) {
    ContentItem contentItem = (ContentItem) data;
    EditorHolder noteHolder = (EditorHolder) viewHolder;
    // Listeners are removed before the content is set, so loading the text does not reach the
    // collection view as a user edit.
    unbindListeners(noteHolder);
    setTextWithHighlight(holder.editor, contentItem.getContent());
    noteHolder.editor.setAutoLinkListener(autoLinkListener);
    noteHolder.editor.setOnEditHistoryChangedListener(editHistoryListener);
    noteHolder.editor.setOnContactsItemClickListener(contactsItemClickListener);
    // A new watcher is created on each bind and kept so that the next unbind can remove it.
    textWatcher = new EditorTextWatcher(this);
    noteHolder.editor.addTextChangedListener(textWatcher);
    // needsFocusReset takes priority and is consumed once; otherwise a saved selection is restored
    // with its focus flag and then cleared.
    if (needsFocusReset) {
      noteHolder.startFocusCheck();
      needsFocusReset = false;
    } else if (focusState.hasSelection()) {
      holder.selectText(focusState.selectionStart, focusState.selectionEnd,
          focusState.focused);
      focusState.reset();
    }
  }

  @Override
  public void undo() {
    super.undo();
    // After the base undo, contact spans are reapplied across the editor's whole text.
    SpannableFormatter.getInstance().spanAllContacts(holder.editor);
  }

  @Override
  public void redo() {
    super.redo();
    // After the base redo, contact spans are reapplied across the editor's whole text.
    SpannableFormatter.getInstance().spanAllContacts(holder.editor);
  }

  /**
   * Scrolls the collection so that the next line containing highlightText, below the line at the
   * current scroll offset, sits at the top. Nothing happens when the offset is on the last line or
   * no later match exists.
   */
  public void scrollToNextLine() {
    Layout layout = holder.editor.getLayout();
    int offset = collectionView.computeVerticalScrollOffset();
    int startLine = layout.getLineForVertical(offset);
    if (startLine < layout.getLineCount() - 1) {
      int startLineOffset = layout.getLineStart(startLine + 1);
      int startIndex = TextHelper.indexOfIgnoreCase(getEditorText(), highlightText,
          startLineOffset);
      if (startIndex != -1) {
        int line = layout.getLineForOffset(startIndex);
        int top = layout.getLineTop(line);
        int paddingTop = collectionView.getPaddingTop();

        // The line top plus the collection padding, never negative, is the offset to scroll to.
        int amount = top + paddingTop;
        amount = Math.max(amount, 0);
        // For example, offset 300, a match line top of 480 and padding 16 give an amount of 496,
        // which scrolls 196 down.
        collectionView.scrollBy(0, amount - offset);
      }
    }
  }

  /**
   * Scrolls up to the last case-insensitive match of highlightText before the line at the current
   * scroll offset, searching backward from the character just before that line.
   */
  public void scrollToPreviousLine() {
    Layout layout = holder.editor.getLayout();

    int offset = collectionView.computeVerticalScrollOffset();
    int startLine = layout.getLineForVertical(offset);
    startLine = Math.max(startLine, 0);
    int startLineOffset = layout.getLineStart(startLine);

    int startIndex = TextHelper.lastIndexOfIgnoreCase(getEditorText(),
        highlightText, Math.max(startLineOffset - 1, 0));
    int line = layout.getLineForOffset(startIndex);
    int top = layout.getLineTop(line);
    int paddingTop = collectionView.getPaddingTop();

    int indexOfLine = top + paddingTop;
    // For example, offset 300, a match line top of 120 and padding 16 give 136 minus 300, which
    // scrolls 164 up.
    collectionView.scrollBy(0, Math.max(indexOfLine, 0) - offset);
  }

  @Override
  public boolean hasFocus() {
    // Returns false when no holder or editor exists yet.
    return holder != null && holder.editor != null
        && holder.editor.hasFocus();
  }

  private String getEditorText() {
    return holder.editor.getText().toString();
  }

  /**
   * Places a collapsed, focused cursor after the last character, for example at 3 for "abc" and at
   * 0 for an empty editor; it does nothing before a holder exists.
   */
  public void moveCursorToEnd() {
    if (holder != null) {
      int end;
      if (TextUtils.isEmpty(holder.editor.getText())) {
        end = 0;
      } else {
        end = holder.editor.getText().length();
      }
      holder.restoreSelection(end, end, true);
    }
  }
}
