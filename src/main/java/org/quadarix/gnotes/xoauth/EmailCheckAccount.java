/*
 * Gives an IMAP store URI built from the username and password passed in, with "+ssl" and PLAIN
 * login; the server is chosen from the e-mail domain by XOAuth.
 */
package org.quadarix.gnotes.xoauth;

import android.content.Context;

import com.fsck.k9.a_2;

public class EmailCheckAccount extends a_2 {

    public EmailCheckAccount(Context context, String username, String password) {
        this.username = username;
        this.password = password;
    }

    private String username = "";
    private String password = "";

    @Override
    public synchronized String getStoreUri() {
        return XOAuth.getStoreUri(username, password);
    }
}
