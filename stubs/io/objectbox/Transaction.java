// Stands in for ObjectBox's io.objectbox.Transaction, which the generated cursors take and pass on. This store
// applies every put at once under the store's lock, so a transaction carries nothing.
package io.objectbox;

public class Transaction {
    Transaction() {
    }
}
