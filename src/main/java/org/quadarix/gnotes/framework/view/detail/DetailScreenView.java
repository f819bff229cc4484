/*
 * Contract for the note detail screen: callers push the folder settings, image paths, note id,
 * editor settings and the loaded DetailModel into it, and can finish it or reach its activity.
 */
package org.quadarix.gnotes.framework.view.detail;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.framework.model.detail.DetailModel;

public interface DetailScreenView {

    void setSettings(Folder2 folder);

    void setImagePaths(ArrayList<String> imagePaths);

    void setNoteId(long noteId);

    void setEditorSettings(Note2 note);

    void setDetailData(DetailModel data);

    void finish();

    AppCompatActivity getHostActivity();
}
