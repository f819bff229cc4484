/*
 * Fills one row of the contact-values list built by SpannableFormatter.showContactMenu: the row
 * shows the value string, and its SMS icon appears only for values that are not valid e-mail
 * addresses, with a click listener bound to that value.
 */
package org.quadarix.gnotes.contact;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.quadarix.common.adapter.OptionBinder;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.util.TextHelper;
import org.quadarix.widget.GNotesDialog;

final class ContactItemBinder implements OptionBinder {

  final Activity activity;

  final GNotesDialog dlg;

  final SpannableFormatter outer;

  ContactItemBinder(SpannableFormatter outer, Activity activity, GNotesDialog dlg) {
    this.outer = outer;
    this.activity = activity;
    this.dlg = dlg;
  }

  @Override
  public void bindView(int position, Object item, View view) {
    String value = (String) item;

    TextView text = (TextView) view.findViewById(R.id.contact_address);
    View sms = view.findViewById(R.id.contact_sms_ic);

    text.setText(value);
    // E-mail values have no SMS action, so the icon is removed from the layout (GONE) rather than
    // just made invisible.
    sms.setVisibility(TextHelper.isValidEmail(value) ? View.GONE : View.VISIBLE);
    sms.setOnClickListener(new SmsClickListener(this, value));
  }
}
