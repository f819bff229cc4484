/*
 * Binds an attachment row in the note detail list: inflates the attach layout, colours the card
 * and picks an icon by file type, shows the name, formatted size and an error icon, and wires the
 * click handlers. Each handler is a small class that holds this binder. The open and delete
 * buttons reach the callback stored by setListener, while row taps and long presses go to the
 * listeners passed into bindView. Edit mode is read from the adapter on each bind and again on
 * each row tap; it swaps the per-type colours for one edit colour and shows the edit buttons.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.ValueCallback;
import org.quadarix.gnotes.adapter.holder.item.AttachHolder;
import org.quadarix.gnotes.adapter.viewBinder.ItemBinder;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.constants.Constants.FileType;
import org.quadarix.gnotes.files.FileUtils;
import org.quadarix.gnotes.framework.model.detail.item.AttachFileItem;
import org.quadarix.gnotes.framework.model.detail.item.DetailItem;
import org.quadarix.gnotes.framework.view.detail.DetailItemCallback;
import org.quadarix.gnotes.framework.view.detail.NoteDetailAdapter;
import org.quadarix.gnotes.util.AttachmentUtils;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.widget.IconTextView;

public final class AttachmentViewBinder implements ItemBinder {

  /**
   * Supplies items and the edit mode flag; the row click listener reads it again when a row is
   * tapped.
   */
  NoteDetailAdapter detailView;
  /**
   * Target of insertItem and removeItem from the open and delete buttons; null until setListener
   * is called, and those buttons read it only when tapped.
   */
  DetailItemCallback listener;

  public AttachmentViewBinder(NoteDetailAdapter detailView) {
    this.detailView = detailView;
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
    View view = inflater.inflate(R.layout.detail_list_attach, parent, false);
    return new AttachHolder(view);
  }

  @Override
  public long getItemId(int position) {
    // The id is a fixed base of 12000 plus the attachment id, so an attachment with id 42 gets
    // 12042 and a row without attachment data gets the bare base.
    DetailItem detailItem = detailView.getItem(position);
    Attachment2 attachment2 = (Attachment2) detailItem.getData();
    if (attachment2 == null) {
      return 12000;
    } else {
      return 12000 + attachment2.attachmentId;
    }
  }

  @Override
  public void bindView(RecyclerView.ViewHolder viewHolder, int position, Object data,
      ItemClickListener clickListener, ValueCallback valueListener) {
    AttachFileItem attachItem = (AttachFileItem) data;
    AttachHolder holder = (AttachHolder) viewHolder;
    final Attachment2 attachment = attachItem.getAttachment();
    FileType type = attachment.fileType;
    // In edit mode every type shares one edit background, and the icon keeps whatever an earlier
    // bind set on the holder.
    if (detailView.isEditMode()) {
      holder.background.setCardBackgroundColor(ThemeHelper.getBgColorAttachEdit(holder.background
          .getContext()));
    } else {
      // VOICE takes its icon from the theme; VIDEO and every other type use fixed drawables.
      switch (type) {
        case VOICE:
          holder.background.setCardBackgroundColor(ThemeHelper.getAttachmentVoiceBgColor(holder
              .background.getContext()));
          holder.fileImage.setImageResource(ThemeHelper.getAudioAttachIconRes(holder.background
              .getContext()));
          break;
        case VIDEO:
          holder.background.setCardBackgroundColor(ThemeHelper.getAttachmentVideoBgColor(holder
              .background.getContext()));
          holder.fileImage.setImageResource(R.drawable.ic_attach_video);
          break;
        default:
          holder.background.setCardBackgroundColor(ThemeHelper.getAttachmentOtherBgColor(holder
              .background.getContext()));
          holder.fileImage.setImageResource(R.drawable.ic_attach_file);
      }
    }
    holder.fileName.setText(attachment.fileName);
    // The size comes from AttachmentUtils, is formatted by FileUtils and is inserted into the
    // file_size string resource.
    String sizeStr = FileUtils.formatSize(AttachmentUtils.getAttachmentSize(attachment));
    holder.fileSize.setText(GNotesApplication.getInstance().getString(R.string.file_size, sizeStr));

    IconTextView errorView = holder.errorIcon;
    // The error icon is visible only when upDownState is 3; edit mode hides it again below.
    boolean showError = attachment.upDownState == 3;
    errorView.setVisibility(showError ? View.VISIBLE : View.GONE);
    errorView.setOnClickListener(new FileDeleteClickListener(this, attachment));

    // This step runs after the error icon step so that edit mode hides the icon whatever
    // upDownState is; the play layout is hidden in edit mode and left untouched otherwise.
    if (detailView.isEditMode()) {
      holder.editButtonLayout.setVisibility(View.VISIBLE);
      holder.playLayout.setVisibility(View.GONE);
      holder.errorIcon.setVisibility(View.GONE);
    } else {
      holder.editButtonLayout.setVisibility(View.GONE);
    }
    // New listener objects are set on every bind, so each one captures the attachment, item and
    // position now bound to this recycled holder.
    holder.deleteButton.setOnClickListener(new AttachmentRemoveClickListener(this, attachment));
    holder.saveButton.setOnClickListener(new AttachmentOpenClickListener(this, attachment));
    holder.itemView.setOnClickListener(new AttachmentItemClickListener(this, clickListener,
        attachItem, position));
    holder.itemView.setOnLongClickListener(new AttachmentItemLongClickListener(this,
        valueListener, attachItem, position));
  }

  /**
   * Must be called before an open or delete button is tapped, because their listeners dereference
   * this field at that moment.
   */
  public void setListener(DetailItemCallback listener) {
    this.listener = listener;
  }
}
