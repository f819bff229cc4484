/*
 * Root of the sync exceptions. It is unchecked, takes an optional message, and each subclass names
 * the server error code it stands for.
 */
package org.quadarix.gnotes.sync.exception;

/**
 * Base of the sync errors. Unchecked: the server's error code of a response (its "errorCode")
 * picks the subclass that SyncErrorHandler throws.
 */
public abstract class GNotesSyncException extends RuntimeException {

    /**
     * RuntimeException is Serializable, so the class states its version id.
     */
    private static final long serialVersionUID = 1L;

    public GNotesSyncException() {
        super();
    }

    public GNotesSyncException(String message) {
        super(message);
    }

    /** The server error code this exception stands for; null or empty when it stands for none. */
    public abstract String getErrorCode();
}
