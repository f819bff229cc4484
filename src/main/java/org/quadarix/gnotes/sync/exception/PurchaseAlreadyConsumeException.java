/*
 * Sync exception whose getErrorCode always returns purchase_already_verifed; both constructors
 * call the matching superclass constructor, with or without a detail message.
 */
package org.quadarix.gnotes.sync.exception;

public class PurchaseAlreadyConsumeException extends GNotesSyncException {

    public PurchaseAlreadyConsumeException() {
        super();
    }

    public PurchaseAlreadyConsumeException(String detailMessage) {
        super(detailMessage);
    }

    @Override
    public String getErrorCode() {
        return "purchase_already_verifed";
    }
}
