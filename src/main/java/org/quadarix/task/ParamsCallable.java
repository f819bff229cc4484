package org.quadarix.task;

import java.util.concurrent.Callable;

/**
 * Callable that carries the params passed to execute.
 */
abstract class ParamsCallable<Params,Result> implements Callable<Result> {
    /**
     * Written by execute before submission and read on the worker thread. Null until execute is
     * called.
     */
    Params[] params;
}
