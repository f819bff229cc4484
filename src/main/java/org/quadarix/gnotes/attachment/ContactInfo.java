/*
 * Builds a contact record from an Android contacts Uri and renders it as a label string. fromUri
 * reads the contact's id, display name and has-phone flag from the first matching row. It then
 * queries phone numbers, but only when that flag is 1, and always queries email addresses, using
 * the id as the CONTACT_ID argument. fromUri is the only shown code that fills the private fields.
 * toLabel reads those fields and lists phone numbers before email addresses.
 */
package org.quadarix.gnotes.attachment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * Contact information object for interfaces requiring accompanying contact information.
 */
public final class ContactInfo {
    /**
     * Column order matters: fromUri reads index 0 as the id, 1 as the display name and 2 as the
     * has-phone flag.
     */
    static final String[] PROJECTION = new String[]{
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.HAS_PHONE_NUMBER
    };

    /**
     * Set only in fromUri, then reused as the selection argument for both the phone and email
     * queries.
     */
    private Long contactId;
    /**
     * The actual display name of the user. Should not appear with the @ sign when label'ified.
     */
    private String displayName;
    /**
     * Full collection of phone numbers.
     */
    private ArrayList<String> phoneNumbers = new ArrayList<String>();
    /**
     * Full collection of email addresses for this user.
     */
    private ArrayList<String> emailAddresses = new ArrayList<String>();

    /**
     * @return The user's or contact's display name.
     */
    public final String getDisplayName() {
        return displayName;
    }

    /**
     * Builds a label of the form @"name"&lt;address,address&gt;.
     */
    public final String toLabel() {
        StringBuffer sb = new StringBuffer();
        sb.append("@\"").append(displayName).append("\"");
        // Phone numbers are copied first and emails appended after them, so a contact with phone p
        // and email e yields @"N"<p,e>.
        ArrayList<String> addresses = new ArrayList<String>(phoneNumbers);
        addresses.addAll(emailAddresses);
        // With no phones and no emails the angle brackets are left out, giving just @"N". A null
        // display name is written as the text null.
        if (addresses.size() > 0) {
            sb.append("<");
            boolean first = true;
            for (String s : addresses) {
                if (!first) {
                    sb.append(",");
                }
                sb.append(s);
                first = false;
            }
            sb.append(">");
        }
        return sb.toString();
    }

    /**
     * Builds a ContactInfo structure from the given contact uri, or null if none is found.
     */
    public static ContactInfo fromUri(Context context,
                                            Uri p) {
        Cursor cursor = null;
        try {
            // Without a content resolver or a Uri there is nothing to query, so the method returns
            // null at once.
            if (context.getContentResolver() == null || p == null) { return null; }
            cursor = context.getContentResolver().query(p, PROJECTION, null, null, null);
            // Only the first row of the contact query is used; a null or empty cursor skips to the
            // final return null.
            if (cursor != null && cursor.moveToFirst()) {
                ContactInfo info = new ContactInfo();
                info.contactId = cursor.getLong(0);
                info.displayName = cursor.getString(1);
                // The flag must equal exactly 1; any other value leaves phoneNumbers empty.
                if (cursor.getInt(2) == 1) { // has phone
                    ArrayList<String> list = info.phoneNumbers;
                    Long id = info.contactId;
                    Cursor phones = null;
                    try {
                        phones = context.getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID +
                                        " =? ",
                                new String[]{String.valueOf(id)}, null);
                        for (phones.moveToFirst(); !phones.isAfterLast();
                             phones.moveToNext()) {
                            // Numbers are added in the order the phone cursor returns them,
                            // duplicates included.
                            list.add(phones
                                    .getString(0));
                        }
                    } finally {
                        if (phones != null) {
                            phones.close();
                        }
                    }

                }
                // The email query runs whether or not the contact has a phone number.
                ArrayList<String> list = info.emailAddresses;
                Long id = info.contactId;
                Cursor email = null;
                try {
                    email = context.getContentResolver().query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Email.DATA},
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID +
                                    " =? ",
                            new String[]{String.valueOf(id)}, null);
                    for (email.moveToFirst(); !email.isAfterLast();
                         email.moveToNext()) {
                        list.add(email.getString(0));
                    }
                } finally {
                    if (email != null) {
                        email.close();
                    }
                }
                // The inner cursors are already closed by their own finally blocks, and the outer
                // finally still closes the contact cursor on this return.
                return info;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

}
