/*
 * Handles a tap on a value in the contact dialog's list: a valid e-mail value starts a mailto:
 * compose intent, and any other value starts a tel: dial intent.
 */
package org.quadarix.gnotes.contact;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import org.quadarix.gnotes.util.TextHelper;
import org.quadarix.widget.GNotesDialog;

final class ContactItemClickListener implements AdapterView.OnItemClickListener {

  final Activity activity;

  final GNotesDialog dlg;

  final SpannableFormatter outer;

  ContactItemClickListener(SpannableFormatter outer, Activity activity, GNotesDialog dlg) {
    this.outer = outer;
    this.activity = activity;
    this.dlg = dlg;
  }

  public void onItemClick(AdapterView<?> parent, View view,
      int position, long id) {
    String content = (String) parent.getItemAtPosition(position);
    Intent intent =
        TextHelper.isValidEmail(content)
            ? new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + content))
            : new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + content));
    activity.startActivity(intent);
    // The dialog is closed on every tap, whichever intent was started, and only after
    // startActivity has been called.
    dlg.dismiss();
  }
}
