/*
 * Binds attachment image rows in the note detail list. Each bind reads the image size and the edit
 * mode from the adapter's DetailLayoutMeasure. It then shows the local file, a plain photo icon or
 * a broken photo icon, decides whether the transfer error icon shows, and attaches new click
 * handlers that capture the current attachment and position. Delete clicks go to the
 * DetailItemCallback given through setCallback. Item ids come from the attachment the adapter
 * holds at that position.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.ValueCallback;
import org.quadarix.gnotes.adapter.holder.item.ImageEditHolder;
import org.quadarix.gnotes.adapter.viewBinder.ItemBinder;
import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.files.FileUtils;
import org.quadarix.gnotes.framework.model.detail.item.AttachImageItem;
import org.quadarix.gnotes.framework.view.detail.DetailItemCallback;
import org.quadarix.gnotes.framework.view.detail.DetailLayoutMeasure;
import org.quadarix.gnotes.framework.view.detail.NoteDetailAdapter;
import org.quadarix.gnotes.helper.NetworkSyncMonitor;
import org.quadarix.gnotes.sync.attachment.AttachmentUploadJob;
import org.quadarix.gnotes.sync.attachment.FileUpDownJobExecutor;
import org.quadarix.gnotes.sync.attachment.IUpDownJob;
import org.quadarix.gnotes.sync.attachment.JobStatus;
import org.quadarix.gnotes.util.AttachmentUtils;
import org.quadarix.gnotes.image.ImageLoader;
import org.quadarix.widget.IconTextView;

public final class ImageViewBinder implements ItemBinder {

    /**
     * Receives delete requests from ImageActionClickListener. It stays null until setCallback is
     * called.
     */
    DetailItemCallback callback;

    /**
     * The adapter that supplies the layout measure, the edit mode flag and the item data used for
     * ids.
     */
    NoteDetailAdapter listener;

    @Override
    public final void bindView(final RecyclerView.ViewHolder holder, int position, Object o,
                               final ItemClickListener clickListener, ValueCallback valueCallback) {
        final AttachImageItem item = (AttachImageItem) o;
        Attachment2 attachment = item.getAttachment();

        ImageEditHolder h = (ImageEditHolder) holder;

        DetailLayoutMeasure model = listener.getViewState();
        if (model.layoutParams != null) {
            h.image.setLayoutParams(model.layoutParams);
        }

        if (model.layoutParams != null && h.image.getLayoutParams() != null && h.image
                .getLayoutParams().height != model.layoutParams.height) {
            h.image.setLayoutParams(model.layoutParams);
        }

        // The image is shown only when the path names an existing regular file. A directory or a
        // missing file falls through to the icon branches.
        File helf = new File(attachment.localPath);
        if (helf.exists() && helf.isFile()) {
            h.image.setVisibility(View.VISIBLE);
            h.defaultPicture.setText("");
            // Handwriting images keep matrix scaling on a white background. Other pictures are
            // cropped to fill the view, and any background left from an earlier bind of this
            // recycled holder is cleared.
            if (attachment.fileType == Constants.FileType.HAND_WRITE) {
                h.image.setScaleType(ImageView.ScaleType.MATRIX);
                h.image.setBackgroundResource(R.color.white_alpha_100);
            } else {
                h.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                h.image.setBackgroundDrawable(null);
            }
            ImageLoader.displayFile(attachment.localPath, h.image);
        } else if (attachment.upDownState == 1 || attachment.upDownState == 2) {
            // Without a local file, an upDownState of 1 or 2 shows the plain photo icon, and any
            // other value falls to the broken photo icon below.
            h.image.setVisibility(View.INVISIBLE);
            h.defaultPicture.setText(R.string.ic_svg_photo);
        } else {
            h.image.setVisibility(View.INVISIBLE);
            h.defaultPicture.setText(R.string.ic_svg_photo_broken);
        }

        // In edit mode the file name and a formatted size label are shown. Outside edit mode the
        // whole edit area is removed from the layout.
        if (listener.isEditMode()) {
            h.editLayout.setVisibility(View.VISIBLE);
            h.fileName.setText(attachment.fileName);
            GNotesApplication application = GNotesApplication.getInstance();
            h.fileSize.setText(application
                    .getString(R.string.file_size, FileUtils
                            .formatSize(AttachmentUtils.getAttachmentSize(attachment))));
        } else {
            h.editLayout.setVisibility(View.GONE);
        }

        IconTextView errorIcon = h.errorIcon;
        String key = attachment.sid;

        // The error icon shows outside edit mode for failed transfers and for waiting uploads without a running job
        boolean isError = false;
        int state = attachment.upDownState;
        int status = attachment.status;
        if (!listener.isEditMode() && status == 2) {
            if (state == 3) {
                isError = true;
            } else if (state == 4 && !NetworkSyncMonitor.isWifiAvailable()) {
                // For state 4 without Wi-Fi, the icon is suppressed only when an
                // AttachmentUploadJob for this attachment's sid is running or pending. No job,
                // another job type or any other status counts as an error.
                IUpDownJob job = FileUpDownJobExecutor.findJob(key);
                if (!(job != null && job instanceof AttachmentUploadJob && (job
                        .getStatus() == JobStatus.RUNNING || job.getStatus() == JobStatus.PENDING))) {
                    isError = true;
                }
            }
        }
        // Handlers are created again on every bind, so a recycled holder never acts on the
        // attachment or position it showed before.
        errorIcon.setVisibility(isError ? View.VISIBLE : View.GONE);
        errorIcon.setOnClickListener(new ItemActionClickListener(this, attachment));
        h.deleteButton.setOnClickListener(new ImageActionClickListener(this, attachment));
        h.saveButton.setOnClickListener(
                new ItemCheckClickListener(this, attachment)
        );
        h.itemView.setOnClickListener(new ImageItemClickListener(this, clickListener, item, position));
        h.itemView.setOnLongClickListener(
                new ItemLongClickListener(this, valueCallback, item, position)
        );
    }

    public ImageViewBinder(NoteDetailAdapter listener) {
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater,
                                                          ViewGroup parent) {
        View view =
                inflater.inflate(R.layout.detail_list_image, parent, false);
        return new ImageEditHolder(view);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are the attachment id plus 12000, so attachment 5 gives 12005, and a row with no
        // attachment gets 12000. The cast assumes the item's data at this position is an
        // Attachment2.
        Attachment2 attachment = (Attachment2) listener.getItem(position).getData();
        return attachment == null ? 12000L : attachment.attachmentId + 12000L;
    }

    public final void setCallback(DetailItemCallback callback) {
        this.callback = callback;
    }
}
