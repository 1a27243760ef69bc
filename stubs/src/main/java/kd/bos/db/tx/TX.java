/*
 * Stand-in for the platform's transaction entry point: a new transaction over the in-memory store.
 */
package kd.bos.db.tx;

import standin.Store;

public final class TX {

    private TX() {
    }

    public static TXHandle requiresNew() {
        return new TXHandle(Store.get());
    }
}
