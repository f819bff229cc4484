/*
 * Click handler for a contact row's message action. It starts the system SENDTO intent for the
 * number with the smsto scheme, then dismisses the binder's dialog.
 */
package org.quadarix.gnotes.contact;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens a text message to the number of a contact row and closes the contact dialog.
 */
final class SmsClickListener implements View.OnClickListener {

  final ContactItemBinder binder;

  final String number;

  SmsClickListener(ContactItemBinder binder, String number) {
    this.binder = binder;
    this.number = number;
  }

  @Override
  public void onClick(View v) {
    // The number is appended to smsto: without encoding, and startActivity throws
    // ActivityNotFoundException when no app handles SENDTO.
    binder.activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
    binder.dlg.dismiss();
  }
}
