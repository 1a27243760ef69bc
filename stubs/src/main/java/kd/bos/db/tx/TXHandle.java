/*
 * Stand-in for the platform's transaction handle: closing it ends the store's transaction, putting
 * the store back as it was at the start when markRollback was called.
 */
package kd.bos.db.tx;

import standin.Store;

public class TXHandle implements AutoCloseable {

    private final Store store;
    private boolean rollback;

    TXHandle(Store store) {
        this.store = store;
        store.begin();
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        store.end(rollback);
    }
}
