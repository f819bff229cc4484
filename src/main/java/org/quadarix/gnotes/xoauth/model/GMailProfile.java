/*
 * Read-only data holder: it declares getters, but no setters and no constructor.
 */
package org.quadarix.gnotes.xoauth.model;

import android.text.TextUtils;

/**
 * The Google account profile the userinfo endpoint answers with.
 */
public class GMailProfile {

    private String email;
    private String picture;

    public String getEmail() {
        return email;
    }

    public String getPicture() {
        // May be null; isValid does not check it.
        return picture;
    }

    /** A profile without an address cannot name an account. */
    public boolean isValid() {
        return !TextUtils.isEmpty(email);
    }
}
