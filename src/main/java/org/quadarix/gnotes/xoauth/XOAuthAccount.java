/*
 * Takes its IMAP store URI from the app's current account, using XOAUTH or PLAIN login.
 */
package org.quadarix.gnotes.xoauth;

import com.fsck.k9.a_2;

public class XOAuthAccount extends a_2 {

	@Override
	public synchronized String getStoreUri() {
		return XOAuth.getStoreUri();
	}

}
