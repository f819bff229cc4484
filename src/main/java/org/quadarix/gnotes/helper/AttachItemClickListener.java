/*
 * Turns a tap in the attach dialog into a picker launch. Position 0 opens a content chooser for
 * audio, 1 opens one for video, and 2 opens the app's file browser. Each launch uses the request
 * code that AttachDialogHelper.handleActivityResult expects. The dialog is dismissed afterward
 * whatever position was tapped.
 */
package org.quadarix.gnotes.helper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.quadarix.gnotes.FileBrowserActivity;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.widget.GNotesDialog;

final class AttachItemClickListener implements AdapterView.OnItemClickListener {
    final AttachDialogHelper owner;
    final GNotesDialog dialog;

    AttachItemClickListener(AttachDialogHelper owner, GNotesDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int which, long id) {
        switch (which) {
            case 0:
                // The host hears onBeforeAttach before the picker starts, in each of the three
                // cases.
                owner.callback.onBeforeAttach();
                Activity activity = owner.activity;
                Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
                pickIntent.setType("audio/*");
                // 1009 must match the audio case in handleActivityResult, which resolves the
                // returned Uri to a File.
                activity.startActivityForResult(pickIntent, 1009);
                GoogleAnalyticsHelper.sendEvent("note", "attachment", "audio");
                break;
            case 1:
                owner.callback.onBeforeAttach();

                activity = owner.activity;
                pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
                pickIntent.setType("video/*");
                activity.startActivityForResult(pickIntent, 1010);
                GoogleAnalyticsHelper.sendEvent("note", "attachment", "video");
                break;
            case 2:
                owner.callback.onBeforeAttach();
                activity = owner.activity;
                Intent actionIntent = new Intent(activity, FileBrowserActivity.class);
                actionIntent.putExtra("file_action_type", 16);
                // The browser's answer comes back under 1011 as the file_browser_return string
                // list.
                activity.startActivityForResult(actionIntent, 1011);
                GoogleAnalyticsHelper.sendEvent("note", "attachment", "file");
                break;
        }
        // Sits after the switch, so a tap on any position, known or not, closes the dialog.
        dialog.dismiss();
    }
}
