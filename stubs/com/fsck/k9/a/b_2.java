package com.fsck.k9.a;

import com.fsck.k9.c.n;

/**
 * Stand-in for K-9 Mail's {@code com.fsck.k9.controller.MessageRetrievalListener} (obfuscated
 * {@code com.fsck.k9.a.b_2}), with the fork's callback for a message left out of a fetch for its size.
 */
public interface b_2 {

    void messageStarted(String uid, int index, int totalCount);

    void messageFinished(n message, int index, int totalCount);

    void messagesFinished(int totalCount);

    /** A message larger than the fetch limit was not downloaded; {@code title} is its subject. */
    void messagefilteredByLarge(String title);
}
