/*
 * Click handler for the OK button of AlertDialogFragment: it calls the fragment's okListener with
 * the clicked view, then dismisses the fragment.
 */
package org.quadarix.gnotes.dialog;

import android.view.View;

/**
 * OK button of AlertDialogFragment: runs the fragment's OK listener, then closes the dialog.
 */
final class OkClickListener implements View.OnClickListener {
    final AlertDialogFragment fragment;

    OkClickListener(AlertDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // okListener must be set; the dialog closes only after it returns, and stays open if it
        // throws.
        fragment.okListener.onClick(v);
        fragment.dismiss();
    }
}
