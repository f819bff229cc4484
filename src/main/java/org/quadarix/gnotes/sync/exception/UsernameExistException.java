/*
 * Sync exception whose getErrorCode always returns username_exist; both constructors do nothing
 * beyond forwarding an optional message to the superclass.
 */
package org.quadarix.gnotes.sync.exception;

public class UsernameExistException extends GNotesSyncException {

    private static final long serialVersionUID = 2734363698386811624L;

    public UsernameExistException() {

    }

    public UsernameExistException(String message) {
        super(message);
    }

    @Override
    public String getErrorCode() {
        return "username_exist";
    }

}
