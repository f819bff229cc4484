/*
 * Builds ids from three parts made at different times: a process-wide random block filled once in
 * the static initializer, a shared counter started at a random value, and the current second read
 * on each call. generate writes them as hex in that order.
 */
package org.quadarix.gnotes.util;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes object ids as the sync server uses them: 24 hex digits from a 4-byte time in seconds, 5
 * random bytes fixed for the process and a 3-byte counter, so ids made later sort later.
 */
public final class IdGenerator {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final byte[] PROCESS_PART = new byte[5];
    private static final AtomicInteger COUNTER = new AtomicInteger(RANDOM.nextInt());

    static {
        RANDOM.nextBytes(PROCESS_PART);
    }

    private IdGenerator() {
    }

    public static String generate() {
        int seconds = (int) (System.currentTimeMillis() / 1000);
        // getAndIncrement is atomic, so concurrent calls get distinct counts. The mask keeps the
        // low 24 bits, so the count wraps from ffffff to 000000.
        int count = COUNTER.getAndIncrement() & 0xffffff;
        StringBuilder id = new StringBuilder(24);
        id.append(String.format("%08x", seconds));
        for (byte b : PROCESS_PART) {
            // b & 0xff stops a negative byte from widening to a negative int; -1 gives ff, not
            // eight digits.
            id.append(String.format("%02x", b & 0xff));
        }
        id.append(String.format("%06x", count));
        return id.toString();
    }
}
