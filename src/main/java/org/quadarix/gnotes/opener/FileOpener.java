/*
 * Static helper with no instances. The chooser leaves the choice of app to the user.
 */
package org.quadarix.gnotes.opener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.quadarix.gnotes.attachment.Attachment2;

/**
 * Opens an attachment whose type is unknown: the user picks among all apps that view files, in a
 * chooser titled with the attachment's name.
 */
public final class FileOpener {

    private FileOpener() {
    }

    public static void openWith(Activity activity, File file, Attachment2 attachment) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uri.fromFile gives a file uri for the local path. The wildcard type tells the receiving
        // app nothing about the real content type.
        intent.setDataAndType(Uri.fromFile(file), "*/*");
        // attachment.fileName only titles the chooser; the file argument decides what is opened.
        activity.startActivity(Intent.createChooser(intent, attachment.fileName));
    }
}
