/*
 * Builds a vertical column of attachment cards for a note and manages their thumbnails.
 * setAttachments sorts the list and inflates either a photo card or a generic card for each
 * attachment. It wires the click handlers and records each card in viewsById and its position in
 * idsByPosition. loadVisibleImages joins those two maps with the ResizeLayout given to
 * bindResizeLayout to pick the on-screen photo cards. Through the one ImageLoader built in the
 * constructor, it loads their thumbnails and releases the others, with loadedImageViews tracking
 * which cards hold an image. The pause, resume and release methods forward to that loader.
 */
package org.quadarix.widget;

import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.gnotes.util.ThemeHelper;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.database.AttachmentColumns;
import org.quadarix.gnotes.files.FileUtils;
import org.quadarix.gnotes.imageloader.ImageCacheConfig;
import org.quadarix.gnotes.imageloader.ImageLoader;
import org.quadarix.gnotes.log.Logger;
import org.quadarix.gnotes.model.Attachment;
import org.quadarix.gnotes.sync.settings.DownloadState;
import org.quadarix.gnotes.sync.settings.NoteSettings;
import org.quadarix.gnotes.types.AttachmentType;
import org.quadarix.gnotes.utils.DateUtils2;
import org.quadarix.gnotes.util.DisplayUtils;
import org.quadarix.gnotes.utils.ListUtils;
import org.quadarix.gnotes.utils.StringUtils;

public class AttachmentLinearLayout extends LinearLayout {
  private final String logTag = "AttachmentLinearLayout";
  Context context;
  GNotesApplication app;
  /**
   * Replaced by setAttachments with the caller's list, which is sorted in place there and handed
   * back by getAttachments.
   */
  List<Attachment> attachments = new ArrayList<Attachment>();

  OnItemLongClickListener callback = null;
  OnItemClickListener thumbListener = null;
  ViewListener viewListener = null;
  /**
   * deleteAttachment calls this without a null check, so it must be set before any delete runs.
   */
  RefreshListener refreshListener = null;
  private NoteSettings noteSettings;
  private DownloadState downloadState;
  /**
   * Card for each attachment id, filled in list order by setAttachments and cleared there before
   * each rebuild.
   */
  private LinkedHashMap<Long, View> viewsById = new LinkedHashMap<Long, View>();
  /**
   * Sorted position to attachment id; keys run 0 to n-1 without gaps, so size() - 1 is the last
   * position used by the search.
   */
  LinkedHashMap<Integer, Long> idsByPosition = new LinkedHashMap<Integer, Long>();

  ImageLoader imageLoader;
  /**
   * Cards whose thumbnail loadVisibleImages has loaded, so it releases only images it started
   * itself.
   */
  ArrayList<View> loadedImageViews = new ArrayList<View>();
  private int itemWidth = 460;
  private int itemHeight = 344;
  private int itemPadding = 20;
  private final int invalidId = -1;
  ResizeLayout resizeLayout;
  View detailTextLayout;

  public AttachmentLinearLayout(Context context, AttributeSet attr) {
    super(context, attr);
    this.context = context;

    setGravity(Gravity.CENTER_HORIZONTAL);
    setOrientation(LinearLayout.VERTICAL);

    app = (GNotesApplication) context.getApplicationContext();
    noteSettings = app.getNoteSettings();
    downloadState = GNotesApplication.getDownloadState();

    int screenWidth = CommonUtils.getScreenWidth();
    int screenHeight = GNotesApplication.getScreenHeight();
    // Cards use the shorter screen side: for 1080x1920 the width is 1080, the padding 1080/50 = 21
    // and the height 1080*0.75 = 810.
    itemWidth = screenWidth < screenHeight ? screenWidth : screenHeight;
    itemPadding = Math.abs((int) (itemWidth / 50));

    itemHeight = (int) Math.abs(itemWidth * 0.75);

    // The loader's target size is the card size less 32dp in each direction.
    int imageWidth = itemWidth - DisplayUtils.dpToPx(context, 32f);
    int imageHeight = itemHeight - DisplayUtils.dpToPx(context, 32f);
    ImageCacheConfig imageConfig = new ImageCacheConfig(context,
        "thumbs_large");
    imageConfig.setup(context);

    imageLoader = new ImageLoader(context, imageWidth, imageHeight);
    imageLoader.init();

    imageLoader.addImageCache(imageConfig);
  }

  public final void bindResizeLayout(ResizeLayout layout) {
    resizeLayout = layout;
    detailTextLayout = resizeLayout.findViewById(R.id.note_detail_text_layout);
    // Size changes of the host layout are reported to a ResizeHandler that holds this view.
    resizeLayout.setOnResizeListener(new ResizeHandler(this));
  }

  // Finds the item at the scroll offset by binary search, loads the images of the items
  // on screen and releases the images of the others.
  void loadVisibleImages(int scrollOffset) {
    int low = 0;
    int high = idsByPosition.size() - 1;
    // With offset 0 the search is skipped, so collecting starts at position 0.
    boolean searching = scrollOffset != 0;
    int mid = 0;
    int lastMid = -1;
    while (searching) {
      mid = (low + high) / 2;
      // A repeated midpoint ends the search; with low 3 and high 4, mid stays 3 once low is set to
      // 3, so the loop stops there.
      if (mid == lastMid) {
        searching = false;
        continue;
      }
      View view = getViewAt(mid);
      // A missing card counts as top -1, which lies below any positive offset and so raises low.
      int top = view != null ? view.getTop() : -1;
      if (top < scrollOffset) {
        low = mid;
      } else {
        // Reached only when top equals the offset, which ends the search at that card.
        if (top <= scrollOffset) {
          searching = false;
          continue;
        }
        high = mid;
      }
      lastMid = mid;
    }

    // Walks forward from mid adding cards until one reaches below the ResizeLayout bottom plus the
    // offset. That card is still added, and the walk also ends past the last position.
    ArrayList<View> visibleViews = new ArrayList<View>();
    boolean collecting = true;
    while (collecting) {
      View view = getViewAt(mid);
      if (view == null) {
        collecting = false;
        continue;
      }
      visibleViews.add(view);
      int top = view.getTop();
      int bottom = view.getBottom();
      if (top == -1 || top > resizeLayout.getBottom() + scrollOffset
          || bottom > resizeLayout.getBottom() + scrollOffset) {
        collecting = false;
        continue;
      }
      mid++;
    }

    // Released cards are gathered first and removed afterwards, so loadedImageViews is not changed
    // during the indexed loop.
    ArrayList<View> releasedViews = new ArrayList<View>();
    int size = loadedImageViews.size();
    for (int i = 0; i < size; i++) {
      View view = loadedImageViews.get(i);
      if (!visibleViews.contains(view)) {
        // Only unsynced photo cards carry this tag, so generic and synced cards are never released
        // or loaded here.
        ImageView imageView = (ImageView) view.getTag(R.id.detail_photo_view);
        if (imageView != null) {
          Logger.debug(logTag, "release image....");
          imageLoader.releaseImage(imageView);
          releasedViews.add(view);
        }
      }
    }
    for (View view : releasedViews) {
      loadedImageViews.remove(view);
    }
    // Each visible tagged card that is not yet loaded gets its thumbnail, with no video icon.
    for (View view : visibleViews) {
      if (!loadedImageViews.contains(view)) {
        ImageView imageView = (ImageView) view.getTag(R.id.detail_photo_view);
        if (imageView != null) {
          Logger.debug(logTag, "Loading image....");
          loadThumbnail(imageView, null, (Attachment) view.getTag(R.id.detail_photo_att));
          loadedImageViews.add(view);
        }
      }
    }
  }

  /**
   * Null when the position has no id or the id has no card.
   */
  private View getViewAt(int position) {
    Long id = idsByPosition.get(position);
    return id == null ? null : viewsById.get(id);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    Logger.info(logTag, "changed:" + changed + " t:" + getTop());
  }

  public final void resumeLoading() {
    imageLoader.setPaused(false);
  }

  public final void pauseLoading() {
    Logger.debug(logTag, "AttachmentLinearLayot ....... onPause");

    imageLoader.setPaused(true);
    imageLoader.flushCache();
  }

  public final void releaseLoader() {
    Logger.debug(logTag, "AttachmentLinearLayot ....... onDestroy");

    imageLoader.stopLoading();
    imageLoader.closeCache();
  }

  public final int getItemHeight() {
    return this.itemHeight;
  }

  public final void setAttachments(List<Attachment> attachments_) {
    // Old cards and both maps are cleared so positions restart at 0 for the new list.
    removeAllViews();
    invalidate();

    attachments = attachments_;
    viewsById.clear();
    idsByPosition.clear();

    if (attachments.size() > 0) {
      // Sorting precedes the loop, so position i and the click listener index follow the sorted
      // order.
      Collections.sort(attachments, Attachment.COMPARATOR);
      for (int i = 0; i < attachments.size(); i++) {
        View item = null;
        Attachment attachment = attachments.get(i);

        if (attachment.isImage()) {
          boolean isSynced = isSynced(attachment);
          item = View.inflate(context, R.layout.attachment_gallery_item_photo, null);
          item.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
          item.setPadding(itemPadding, 0, itemPadding, 0);

          ImageView imageView = (ImageView) item.findViewById(R.id.attachment_grallery_image);
          ImageView vedioIcon = null;

          View curdDetail = item.findViewById(R.id.attachment_file_detail);
          item.findViewById(R.id.attachment_btn_layout);
          ImageView saveView = (ImageView) item.findViewById(R.id.attachment_save);
          ImageView deleteView = (ImageView) item.findViewById(R.id.attachment_delete);

          ((TextView) curdDetail.findViewById(R.id.attach_file_name))
              .setText(attachment.fileName);
          ((TextView) curdDetail.findViewById(R.id.attach_file_size))
              .setText(FileUtils.formatSize(getFileSize(attachment)));
          // The detail row follows the attachment's own showDetail flag.
          curdDetail.setVisibility(attachment.showDetail ? View.VISIBLE : View.GONE);
          saveView.setOnClickListener(new SaveClickListener(this, attachment));
          deleteView.setOnClickListener(new CellItemTag(this, item, attachment));

          loadThumbnail(imageView, vedioIcon, attachment);

          // For synced photos the not-downloaded image is set right after the load starts, and is
          // shown only while isNotDownloaded is true. These cards get no tags, so
          // loadVisibleImages leaves them alone.
          if (isSynced) {
            imageView.setImageResource(R.drawable.attach_undownload);
            boolean showImage = attachment.isNotDownloaded(noteSettings, downloadState);
            imageView.setVisibility(showImage ? View.VISIBLE : View.GONE);
          } else {
            // Only unsynced photos are tagged with their ImageView and attachment, the two values
            // loadVisibleImages reads.
            item.setTag(R.id.detail_photo_view, imageView);
            item.setTag(R.id.detail_photo_att, attachment);
          }
        } else {
          item = View.inflate(context, R.layout.attachment_gallery_item_other, null);
          item.setPadding(itemPadding, 0, itemPadding, 0);
          ImageView imageView = (ImageView) item.findViewById(R.id.attachment_grallery_image);
          ImageView vedioIcon = (ImageView) item.findViewById(R.id.attachment_grallery_video);
          TextView textView = (TextView) item.findViewById(R.id.attachment_grallery_text);

          View curdDetail = item.findViewById(R.id.attachment_file_detail);
          ImageView saveView = (ImageView) item.findViewById(R.id.attachment_save);
          ImageView deleteView = (ImageView) item.findViewById(R.id.attachment_delete);

          ImageView notUpload = (ImageView) item.findViewById(R.id.file_not_upload);

          if (attachment.type == AttachmentType.VIDEO
              || attachment.type == AttachmentType.VOICE) {
            // Reads the player_duration entry from the description. If it formats the same as
            // zero, the duration is measured from the file, stored back as a player_duration
            // entry, and written to the row whose _id is the attachment id, so later builds can
            // read it.
            String duration = DateUtils2.formatDurationValue(
                ListUtils.getValue(attachment.description, "player_duration"));
            if (duration.equals(DateUtils2.formatDuration(0L))) {
              long durationLong = getDuration(attachment.path);
              String durationStr = new StringBuilder(durationLong + "").toString();
              attachment.description = ListUtils.buildEntry("player_duration", durationStr);
              SQLiteDatabase db = 
                  ((GNotesApplication) context.getApplicationContext()).getDatabase().getWritableDatabase();
            db.execSQL(
                "update attachment set " + AttachmentColumns.description.name()
                    + "= '" + StringUtils.escapeSql(attachment.description) + "' where "
                    + AttachmentColumns._id + "= '"
                    + attachment.id + "'");
              duration = DateUtils2.formatDuration(durationLong);
            }

            // The formatted duration is kept as a tag on the card as well as shown in the text
            // view.
            item.setTag(R.id.playing_item_duration, duration);
            textView.setText(duration);
          } else {
            // Types other than video and voice hide the duration text.
            textView.setVisibility(View.GONE);
          }

          ((TextView) item.findViewById(R.id.attach_file_name)).setText(attachment.fileName);
          ((TextView) item.findViewById(R.id.attach_file_size))
              .setText(FileUtils.formatSize(getFileSize(attachment)));

          ((TextView) curdDetail.findViewById(R.id.detail_attach_file_name)).setText(attachment.fileName);
          ((TextView) curdDetail.findViewById(R.id.detail_attach_file_size))
              .setText(FileUtils.formatSize(getFileSize(attachment)));

          // The not-uploaded marker is shown only for status 3; tapping it goes to
          // NotUploadClickListener.
          notUpload.setVisibility(attachment.status == 3
              ? View.VISIBLE : View.GONE);
          notUpload.setOnClickListener(new NotUploadClickListener(this, attachment));

          curdDetail.setVisibility(attachment.showDetail ? View.VISIBLE : View.GONE);
          // INVISIBLE rather than GONE keeps the name row's space while details are shown.
          item.findViewById(R.id.attachment_file_name_layout).setVisibility(
              attachment.showDetail ? View.INVISIBLE : View.VISIBLE);
          saveView.setOnClickListener(new SaveClickListener(this, attachment));
          deleteView.setOnClickListener(new CellItemTag(this, item, attachment));

          // Video cards load a frame thumbnail with the video icon. Voice cards show the
          // not-downloaded or play image. Other files show the file image when the path exists,
          // and otherwise the not-downloaded image when the file is not downloaded or its download
          // is pending.
          switch (attachment.type) {
            case VIDEO:
              loadThumbnail(imageView, vedioIcon, attachment);
              break;
            case VOICE:
              boolean showUndownImage = attachment.isNotDownloaded(noteSettings, downloadState);
            imageView.setImageResource(showUndownImage ? R.drawable.detail_attach_undownload
                : R.drawable.media_play);
              break;
            default:
              String path = attachment.path;
              File file = new File(path);
              if (file.exists()) {
                imageView.setImageResource(R.drawable.detail_attach_file);
              } else {
                boolean show = attachment.isNotDownloaded(noteSettings, downloadState) ||
                    attachment.isDownloadPending(noteSettings, downloadState);
                int imageResId = show ? R.drawable.detail_attach_undownload
                    : R.drawable.detail_attach_file;
                imageView.setImageResource(imageResId);
              }
              break;
          }
        }

        // Only the card at position 0 animates, and only if it was created at most 3000 ms ago and
        // is not a paint or handwriting attachment. For example, one created 2000 ms ago fades in.
        if (i == 0 && System.currentTimeMillis() - attachment.createdTime <= 3000
            && attachment.type != AttachmentType.PAINT && attachment.type != AttachmentType.HAND_WRITE) {
          Animation animation = AnimationUtils.loadAnimation(context, R.anim.alpha_scale_in);
          item.startAnimation(animation);
        }

        // Both maps are filled before the card is added, so getViewAt and getViewById can find it;
        // the click listener gets the card and its position i.
        viewsById.put(attachment.id, item);
        idsByPosition.put(i, attachment.id);
        item.findViewById(R.id.attach_item).setOnClickListener(
            new ItemClickListener(this, item, i));
        item.findViewById(R.id.attach_item).setOnLongClickListener(
            new ItemLongClickListener(this));
        addView(item);
      }
    }
  }

  public final List<Attachment> getAttachments() {
    return attachments;
  }

  /**
   * Sets showDetail on every attachment so a rebuild keeps the state, then updates cards that
   * exist; ids without a card are skipped.
   */
  public final void setDetailsVisible(boolean visible) {
    if (attachments != null) {
      int count = attachments.size();
      for (int i = 0; i < count; i++) {
        Attachment att = attachments.get(i);
        att.showDetail = visible;
        long id = att.id;
        View item = viewsById.get(id);
        if (item == null) {
          continue;
        }
        LinearLayout curdDetail = (LinearLayout) item.findViewById(R.id.attachment_file_detail);
        LinearLayout buttons = (LinearLayout) item.findViewById(R.id.attachment_btn_layout);

        if (curdDetail != null) {
          // Synced photo cards with a button row toggle that row; all other cards toggle the
          // detail row.
          if (isSynced(att) && buttons != null && att.isImage()) {
            buttons.setVisibility(visible ? VISIBLE : GONE);
          } else {
            curdDetail.setVisibility(visible ? View.VISIBLE : View.GONE);
          }

          // The name row is hidden while details show, keeping its space as in setAttachments.
          View name = item.findViewById(R.id.attachment_file_name_layout);
          if (name != null) {
            name.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
          }
        }
      }
    }
    return;
  }

  public final View getViewById(long id) {
    // Returns the card for that id, or null when none was built.
    return viewsById.get(id) != null ? viewsById.get(id) : null;
  }

  private static boolean isSynced(final Attachment attachment) {
    // Status 1 or 2 counts as synced; status 3 is the not-uploaded case handled in setAttachments.
    return attachment.status == 1 || attachment.status == 2;
  }

  final void loadThumbnail(ImageView imageView, ImageView video,
      Attachment attachment) {
    // A path that is missing or is not a regular file gets a centred placeholder and no load.
    File file = new File(attachment.path);
    if (!file.exists() || !file.isFile()) {
      try {
        imageView.setScaleType(ScaleType.CENTER);
        imageView
            .setImageResource(attachment.type == AttachmentType.VIDEO ? R.drawable.detail_attach_file
                : R.drawable.attach_file);
      } catch (Exception e) {
        // Errors while setting the placeholder are logged, not thrown.
        Logger.error(logTag, e.getMessage(), e);
      }
    } else {
      // The callback gets this layout, the attachment, the optional video icon and the target
      // view.
      ImageLoadCallback callback =
          new ImageLoadCallback(this, attachment, video, imageView);

      if (attachment.type == AttachmentType.VIDEO) {
        // Videos ask the loader for a frame thumbnail with detail_attach_video as the default
        // image; other types load the image file itself.
        imageLoader.loadVideoThumbnail(attachment.path, R.drawable.detail_attach_video, imageView,
            callback);
      } else {
        imageLoader.loadImage(attachment.path, imageView, callback);
      }
    }
  }

  private static long getFileSize(Attachment attachment) {
    long size = attachment.size;
    // A stored size of 0 falls back to the file length when a path is set and the file exists;
    // otherwise the stored value, possibly 0, is returned.
    if (size == 0 && !StringUtils.isEmpty(attachment.path)) {
      File file = new File(attachment.path);
      size = file.exists() ? file.length() : size;
    }
    return size;
  }

  void showNotUploadDialog(int messageId) {
    GNotesDialog dialog = new GNotesDialog(context, ThemeHelper.getDefaultThemeRes());
    dialog.setTitle(R.string.file_not_upload_title);
    dialog.setMessage(messageId);
    // The OK button is handled by DialogOkListener, which receives this layout and the dialog.
    dialog.setPositiveButton(android.R.string.ok, new DialogOkListener(this, dialog));
    dialog.show();
  }

  void scheduleDelete(Attachment attachment) {
    // The delete runs 500 ms later on the Looper of the thread that calls this.
    new Handler().postDelayed(new DeleteRunnable(this, attachment), 500L);
  }

  void deleteAttachment(Attachment attachment) {
    GNotesApplication application = (GNotesApplication) context.getApplicationContext();
    // Attachments without a server id are deleted, the others are marked as deleted.
    if (StringUtils.isEmpty(attachment.serverId)) {
      Attachment.deleteById(attachment.id, application.getAccount(), application.getDatabase());
    } else {
      Attachment.markDeletedById(attachment.id, application.getAccount(), application.getDatabase());
    }
    // Passes the deleted attachment's showDetail to the listener so the rebuilt list can reuse it.
    refreshListener.onRefresh(attachment.showDetail);
  }

  public final void setRefreshListener(RefreshListener listener) {
    refreshListener = listener;
  }

  public final void setCallback(OnItemLongClickListener listener) {
    callback = listener;
  }

  public final void setThumbListener(OnItemClickListener listener) {
    thumbListener = listener;
  }

  public final void setViewListener(ViewListener listener) {
    viewListener = listener;
  }

  private static long getDuration(String path) {
    // Returns the duration in milliseconds from MediaPlayer.
    MediaPlayer mediaPlayer = new MediaPlayer();
    long duration;
    try {
      mediaPlayer.setDataSource(path);
      mediaPlayer.prepare();
    } catch (IllegalArgumentException e) {
      Logger.error("AttachmentLinearLayout", e.toString(), e);
    } catch (IllegalStateException e) {
      Logger.error("AttachmentLinearLayout", e.toString(), e);
    } catch (IOException e) {
      Logger.error("AttachmentLinearLayout", e.toString(), e);
    } finally {
      // The duration is read in finally, so it is taken even after a logged failure, and the
      // player is always released.
      duration = mediaPlayer.getDuration();
      mediaPlayer.release();
    }

    return duration;
  }
}
