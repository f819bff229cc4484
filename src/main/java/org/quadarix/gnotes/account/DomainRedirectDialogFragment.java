/*
 * Dialog fragment that shows the given message and offers a switch to another server domain. The
 * message and domain travel in the fragment arguments, and the switch button passes the domain to
 * the listener set by setListener.
 */
package org.quadarix.gnotes.account;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import org.quadarix.gnotes.R;
import org.quadarix.widget.GNotesDialog;

public class DomainRedirectDialogFragment extends DialogFragment {
    DomainSwitchListener listener;

    public static DomainRedirectDialogFragment newInstance(String message, String domain) {
        DomainRedirectDialogFragment fragment = new DomainRedirectDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_message", message);
        bundle.putString("key_domain", domain);
        fragment.setArguments(bundle);
        return fragment;
    }

    public final void setListener(DomainSwitchListener l) {
        this.listener = l;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString("key_message");
        String domain = getArguments().getString("key_domain");
        GNotesDialog dialog = new GNotesDialog(getActivity());
        dialog.setTitle(R.string.dialog_title_username_not_exist);
        dialog.setMessage(message);
        // The switch is the negative button. Its handler calls the fragment's listener without a
        // null check, so setListener must be called before the dialog can be clicked.
        dialog.setNegativeButton(R.string.dialog_btn_switch, new SwitchDomainClickListener(this, domain, dialog));
        return dialog;
    }
}
