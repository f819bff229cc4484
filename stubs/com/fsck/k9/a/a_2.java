package com.fsck.k9.a;

/**
 * Stand-in for K-9 Mail's {@code com.fsck.k9.controller.MessagingListener} (obfuscated {@code com.fsck.k9.a.a_2}):
 * told about each message an append stored.
 */
public class a_2 {

    /**
     * Called once per appended message with the UID the folder gave it and its Message-ID, the message's index and
     * count in the batch, and the start time handed to the append.
     */
    public void messageFinished(String uid, String messageId, int current, int max, long startTime) {
    }
}
