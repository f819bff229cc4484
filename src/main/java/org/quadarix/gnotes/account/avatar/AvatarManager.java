/*
 * Drives avatar display and replacement for one activity. showAvatar remembers the view and starts
 * a single fetch task; showPickerDialog offers camera or gallery through AvatarSourceListener,
 * whose launches come back through onActivityResult, which the host activity has to forward here.
 * Request 10000 turns a picked image into a file and crops it, 10001 rotates the camera shot when
 * EXIF says so and then crops it, and 10002 reads the crop output into CroppedAvatarListener. The
 * static tempAvatarFile and the lazily built cropped URI are the files these steps share across
 * the package's tasks.
 */
package org.quadarix.gnotes.account.avatar;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

import org.quadarix.gnotes.CropImageHelper;
import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.image.ImageLoader;
import org.quadarix.gnotes.service.UserProStore;
import org.quadarix.gnotes.util.ImageUtils;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.widget.GNotesDialog;

public class AvatarManager {

    static final String TAG = AvatarManager.class.getSimpleName();
    /**
     * Shared scratch file in the app's external Pictures directory: the camera writes to it,
     * AvatarRotateTask rewrites it in place, AvatarUploadTask writes the bitmap to it before
     * upload, and deleteTempAvatar removes it. Being static, it is built when the class loads and
     * every manager uses the same file.
     */
    static File tempAvatarFile = new File(GNotesApplication.getInstance().
            getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp_avatar.png");
    Activity activity;
    GNotesApplication app;
    UserProStore userAvatarStore;
    /**
     * View last passed to showAvatar; AvatarFetchTask redisplays the cached avatar in it when no
     * new URL gets stored.
     */
    ImageView avatarView;
    /**
     * Set through setCallback; AvatarUploadTask hands it the uploaded bitmap.
     */
    AvatarCallback callback;
    private Uri croppedUri;
    /**
     * One task per manager, so showAvatar calls made while it is running do not start a second
     * fetch.
     */
    private AvatarFetchTask fetchTask;

    public AvatarManager(Activity activity) {
        this.activity = activity;
        this.app = GNotesApplication.getInstance();
        this.fetchTask = new AvatarFetchTask(this);
        this.userAvatarStore = new UserProStore();
    }

    public final void setCallback(AvatarCallback callback) {
        this.callback = callback;
    }

    /**
     * Builds the cropped-image URI once and reuses it, so every crop writes to the same file that
     * the 10002 branch reads back.
     */
    final Uri getCroppedUri() {
        if (croppedUri == null) {
            File file = new File(GNotesApplication.getInstance()
                    .getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "Cropped_avatar.png");
            this.croppedUri = Uri.fromFile(file);
        }
        return croppedUri;
    }

    public final void showAvatar(ImageView imageView) {
        this.avatarView = imageView;
        // With unmounted external storage or a local-mode account no fetch starts, though the view
        // is still remembered.
        if (isExternalStorageMounted() && !GNotesApplication.getInstance().getAccount().isLocalMode()) {
            if (!fetchTask.isRunning()) {
                fetchTask.execute();
            }
        }
    }

    /**
     * Looks up the URL stored for the current account; an empty or missing URL leaves the view as
     * it is.
     */
    public final void displayCachedAvatar(ImageView imageView) {
        String avatarUrl = userAvatarStore.getUserCode(
                app.getAccount().getAccountId());
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.displayUrl(avatarUrl, imageView);
        }
    }

    public final void showPickerDialog() {
        GNotesDialog d = new GNotesDialog(activity);
        String[] items = activity.getResources().
                getStringArray(R.array.get_photo_method);
        d.setView(R.layout.detail_dialog_list);
        d.setSingleChoiceItems(items, null,
                -1, new AvatarSourceListener(this));
        d.show();
    }

    /**
     * The host activity must forward its results here. Any non-OK result, whatever the request
     * code, deletes the temp file.
     */
    public final void onActivityResult(int requestCode, int resultCode,
                                       Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 10000 is the gallery pick launched by AvatarSourceListener; ImageUtils turns the
                // returned URI into a file that AvatarFileListener crops.
                case 10000:
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                            ImageUtils.getPhotoFromUri(activity, uri,
                                    new AvatarFileListener(this));
                        }
                    }
                    break;
                // 10001 is the camera capture, which was told to write into tempAvatarFile, so the
                // file is read instead of the result data.
                case 10001:
                    if (tempAvatarFile.exists()) {
                        try {
                            ExifInterface exifReader = new ExifInterface(tempAvatarFile.getAbsolutePath());
                            int orientation = exifReader
                                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                            // Only a real rotation goes through AvatarRotateTask, which rewrites
                            // the file before cropping; for example ORIENTATION_ROTATE_90 becomes
                            // a 90-degree turn, while NORMAL or UNDEFINED go straight to the crop.
                            if (orientation != ExifInterface.ORIENTATION_NORMAL
                                    && orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                                new AvatarRotateTask(this, orientation).execute();
                            } else {
                                new CropImageHelper(this.activity).startCrop(
                                        Uri.fromFile(tempAvatarFile), getCroppedUri());
                            }
                        } catch (IOException e) {
                            // An unreadable EXIF header is logged and no crop starts.
                            AppLog.error(TAG, e.getMessage(), e);
                        }
                    }
                    break;
                case 10002:
                    // 10002 reads the crop output from getCroppedUri, not from data; data only has
                    // to be non-null.
                    if (data != null) {
                        Uri uri = getCroppedUri();
                        if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                            ImageUtils.getPhotoFromUri(activity, uri, new CroppedAvatarListener(this));
                        }
                    }

                    break;
            }
        } else {
            deleteTempAvatar();
        }
    }

    static boolean isExternalStorageMounted() {
        // Only the MEDIA_MOUNTED state counts; a read-only mount is treated as unmounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    static boolean deleteTempAvatar() {
        // True when the file is already absent or was deleted; false only when a delete attempt
        // fails.
        return !tempAvatarFile.exists() || tempAvatarFile.delete();
    }

}
