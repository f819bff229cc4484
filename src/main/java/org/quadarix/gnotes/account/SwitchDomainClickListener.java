/*
 * Click handler for the domain switch button. It passes the chosen domain to the fragment's
 * listener and then dismisses the dialog.
 */
package org.quadarix.gnotes.account;

import android.view.View;

import org.quadarix.widget.GNotesDialog;

final class SwitchDomainClickListener implements View.OnClickListener {
    final DomainRedirectDialogFragment fragment;
    final String domain;
    final GNotesDialog dialog;

    SwitchDomainClickListener(DomainRedirectDialogFragment fragment, String domain, GNotesDialog dialog) {
        this.fragment = fragment;
        this.domain = domain;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.listener.onDomainSelected(this.domain);
        this.dialog.dismiss();
    }
}
