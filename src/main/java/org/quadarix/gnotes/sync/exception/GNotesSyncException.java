package org.quadarix.gnotes.sync.exception;

/**
 * Base of the sync failures. Unchecked, so the client and the handlers throw them without
 * declaring them; each subclass names the server error code it stands for (or null).
 */
public abstract class GNotesSyncException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public GNotesSyncException() {
    }

    public GNotesSyncException(String message) {
        super(message);
    }

    public abstract String getErrorCode();
}
