/*
 * Click handler for the picker's confirm control; its only action is calling the fragment's
 * returnResult.
 */
package org.quadarix.gnotes.fragment;

import android.view.View;

final class FilePickConfirmListener implements View.OnClickListener {
    final FilePickFragment fragment;

    FilePickConfirmListener(FilePickFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.returnResult();
    }
}
