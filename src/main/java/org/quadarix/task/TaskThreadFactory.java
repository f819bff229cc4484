/*
 * A ThreadFactory whose only state is an atomic counter shared by every thread it makes; each new
 * thread gets the next number in its name and otherwise default settings.
 */
package org.quadarix.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the pool threads of BackgroundTask3, numbered from 1, so they can be told apart.
 */
final class TaskThreadFactory implements ThreadFactory {

    private final AtomicInteger count = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        // getAndIncrement is atomic, so threads made at the same time never share a number; the
        // first thread gets #1, the next #2.
        return new Thread(r, "BackgroundTask3 #" + count.getAndIncrement());
    }
}
