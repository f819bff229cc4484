/*
 * Progress hooks that NoteTransferTask calls before and after a note transfer.
 */
package org.quadarix.gnotes.helper;

public interface TransferListener {

    void onStarted();

    void onFinished();
}
