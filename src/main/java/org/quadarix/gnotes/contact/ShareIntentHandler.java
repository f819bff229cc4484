/*
 * Turns an incoming share intent into an unsaved Note2 for a given folder: subject and extra text
 * become the note content, and each shared stream is resolved to a local File and registered as an
 * attachment. buildFromIntent drives the flow, and addAttachment chooses between copying contact
 * data into a file, using the stream's real filesystem path, or copying the stream's bytes into
 * the app's external pictures directory. Failures while reading or copying are logged through
 * AppLog rather than thrown, and only files that exist afterwards are attached.
 */
package org.quadarix.gnotes.contact;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.util.AppFileUtils;
import org.quadarix.gnotes.util.AttachmentUtils;

public class ShareIntentHandler {

  private final String tag = ShareIntentHandler.class.getSimpleName();

  /**
   * Holds the note text from the latest buildFromIntent call; each call overwrites it.
   */
  private String text = "";

  private Activity activity;

  public ShareIntentHandler(Activity activity){
    this.activity = activity;
  }

	public final Note2 buildFromIntent(Intent sendTo, long folderId) {
    String subject = sendTo.getStringExtra(Intent.EXTRA_SUBJECT);
    CharSequence extraText = sendTo.getCharSequenceExtra(Intent.EXTRA_TEXT);
    StringBuilder sb = new StringBuilder();
    // The subject becomes its own first line unless the extra text, once trimmed, already starts
    // with it. Example: subject "Hi" with text "Hi there" gives "Hi there", with text "Body" gives
    // "Hi\nBody", and with no text gives "Hi\n".
    if (!TextUtils.isEmpty(subject)) {
      if (TextUtils.isEmpty(extraText)) {
        sb.append(subject);
        sb.append("\n");
      } else if (!TextUtils.isEmpty(extraText)
          && !extraText.toString().trim().startsWith(subject)) {
        sb.append(subject);
        sb.append("\n");
      }
    }
    if (!TextUtils.isEmpty(extraText)) {
      sb.append(extraText);
    }
    text = sb.toString();

    Note2 note = new Note2();
    note.folderId = folderId;
    note.userId = GNotesApplication.getInstance().getAccountId();
    note.content = text;

    // collect the shared streams as files to attach
    ArrayList<File> images = new ArrayList<File>();
    Bundle extras = sendTo.getExtras();
    String action = sendTo.getAction();
    // ACTION_SEND carries one stream Uri and ACTION_SEND_MULTIPLE a list; any other action
    // produces a note with no attachments.
    if (Intent.ACTION_SEND.equals(action)) {
      if (extras.containsKey(Intent.EXTRA_STREAM)) {
        Uri sourceUri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
        addAttachment(images, sourceUri);
      }
    } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)
        && extras.containsKey(Intent.EXTRA_STREAM)) {
      ArrayList<Parcelable> sourceUris =
          extras.getParcelableArrayList(Intent.EXTRA_STREAM);
      if (sourceUris != null) {
        for (Parcelable p : sourceUris) {
          addAttachment(images, (Uri) p);
        }
      }
    }

    ArrayList<Attachment2> attachments = new ArrayList<Attachment2>();
    if (images.size() > 0) {
      int i = 0;
      for (File file : images) {
        // Caps attachments at 99: i is compared before it is incremented, so files 0 to 98 are
        // processed and the 100th reaches the break.
        if (i++ >= 99) {
          break;
        }
        Attachment2 a = AttachmentUtils.insertAttachment(file, note);
        if (a != null) {
          // Inserting at index 0 leaves the attachment list in the reverse order of the shared
          // streams.
          attachments.add(0, a);

          // The attachment stays on the note; the toast only warns that it is too large to upload.
          if (a.isUploadBlocked()) {
						Toast.makeText(activity, R.string.file_upload_too_large, Toast.LENGTH_SHORT).show();
          }
        }
      }
    }
    note.attachments = attachments;

    return note;
	}

  /**
   * Resolves one shared Uri to a File and appends it to images; a null Uri is ignored.
   */
  private void addAttachment(ArrayList<File> images, Uri sourceUri) {
    if (sourceUri != null) {
      String path = sourceUri.toString();
      // Contact Uris are read through an asset descriptor into a new file, which is kept only if
      // it exists and is non-empty.
      if (path.startsWith("content://com.android.contacts/contacts/")
          || path.startsWith("content://contacts/")) {
        File vcfile = readContactFile(sourceUri);
        if (vcfile != null && vcfile.exists() && vcfile.length() > 0) {
          images.add(vcfile);
        }
      } else {
        // When no real path is found, the stream is copied into the app's external pictures
        // directory instead.
        String realPath = AppFileUtils.getRealPathFromUri(activity, sourceUri);
        File imageFile =
            TextUtils.isEmpty(realPath) ? copyStreamToFile(activity,
                                                           sourceUri)
                                        : new File(realPath);
        if (imageFile.exists()) {
          images.add(imageFile);
        }
      }
    }
  }

  /**
   * Copies the content behind a contact Uri into a file named after the provider's display name,
   * or after the current time in milliseconds when that name is empty. Any exception is logged,
   * and the File created so far, or null, is returned, so addAttachment's existence and size
   * checks decide whether it is used.
   */
  private File readContactFile(Uri uri) {
    ContentResolver cr = activity.getContentResolver();
    File vcfile = null;
    try {
      AssetFileDescriptor fd = cr.openAssetFileDescriptor(uri, "");
      FileInputStream inputstream = fd.createInputStream();
      // The buffer is sized from the descriptor's declared length and filled by a single read
      // call.
      byte[] data = new byte[(int) fd.getDeclaredLength()];
      inputstream.read(data);
      String displayName = lastPathSegment(queryDisplayName(uri));
      vcfile =
          new File(
              activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
              TextUtils.isEmpty(displayName) ? (System.currentTimeMillis() + "")
                                              : displayName);
      FileOutputStream outputstream = new FileOutputStream(vcfile);
      outputstream.write(data);

      outputstream.close();
      inputstream.close();
      fd.close();
    } catch (Exception e) {
      AppLog.error(tag, e.getMessage(), e);
    }
    return vcfile;
  }

  /**
   * Keeps only the final path component of a name, so "a/b.txt" gives "b.txt"; "." and ".." give
   * an empty string, which makes callers use their fallback name. Null or empty input is returned
   * unchanged.
   */
  private static String lastPathSegment(String name) {
    if (TextUtils.isEmpty(name)) {
      return name;
    }
    String base = new File(name).getName();
    return ".".equals(base) || "..".equals(base) ? "" : base;
  }

  /**
   * Reads the _display_name column from the first row the provider returns for the Uri, closing
   * the cursor whether or not the read succeeds.
   */
  private String queryDisplayName(Uri uri) {
    String displayName;
    Cursor metadataCursor =
        activity.getContentResolver().query(uri, null,
                                                   null, null, null);
    try {
      metadataCursor.moveToFirst();
      displayName =
          metadataCursor.getString(metadataCursor.getColumnIndex("_display_name"));
    } finally {
      if (metadataCursor != null) {
        metadataCursor.close();
      }
    }
    return displayName;
  }

  /**
   * Copies the stream in 5 KB chunks into the external pictures directory, naming the file after
   * the Uri's file name without extension, or "tmp" when none is found. Errors are logged and the
   * File is returned anyway, so the exists() check in addAttachment decides whether it is used.
   */
  private File copyStreamToFile(Activity activity, Uri sourceUri) {
    String fileName =
        lastPathSegment(AppFileUtils.getFileNameWithoutExtension(sourceUri));
    File file =
            new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), TextUtils.isEmpty(fileName) ? "tmp"
                : fileName);
    try {
      InputStream inputStream =
          activity.getContentResolver().openInputStream(sourceUri);
      OutputStream output = new FileOutputStream(file);
      byte[] buffer = new byte[5 * 1024];
      int size;
      while ((size = inputStream.read(buffer)) != -1) {
        output.write(buffer, 0, size);
      }
      output.flush();
      inputStream.close();
      output.close();
      return file;
    } catch (FileNotFoundException e) {
      AppLog.error(tag, "file not found.." + e.toString());
    } catch (IOException e) {
      AppLog.error(tag, "IO exception", e);
    } catch (Exception e) {
      AppLog.error(tag, e.getMessage(), e);
    }
    return file;
  }
}
