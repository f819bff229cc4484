/*
 * Confirms the save-as choice by returning the fragment's current directory as an OK result,
 * together with the source path from the launching intent, and then closes the activity.
 */
package org.quadarix.gnotes.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class FileSaveAsConfirmListener implements View.OnClickListener {
    final FileSaveAsFragment fragment;

    FileSaveAsConfirmListener(FileSaveAsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The source path is passed through unchanged and is null if the launching intent did not
        // carry it.
        String srcpath = fragment.activity.getIntent().getStringExtra(
                "file_save_as_srcpath");
        Intent i = new Intent();
        i.putExtra("file_browser_return", fragment.currentPath);
        i.putExtra("file_save_as_srcpath", srcpath);
        fragment.activity.setResult(Activity.RESULT_OK, i);
        fragment.activity.finish();
    }
}
