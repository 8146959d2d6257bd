package com.evmevex.straja.application.port.out;

/**
 * Runs a task on the server's execution context. A single-method functional interface, so it can
 * be supplied as a lambda or method reference.
 */
@FunctionalInterface
public interface ServerExecutor {
    /**
     * Returns nothing, so callers cannot learn when or whether the task ran.
     */
    void execute(Runnable task);
}
