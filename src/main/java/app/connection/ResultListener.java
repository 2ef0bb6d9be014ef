/*
 * Single-method callback that receives a ConnectionStatus, implemented by MultiListener.
 */
package app.connection;

import results.ConnectionStatus;

public interface ResultListener {
    void onResult(ConnectionStatus status);
}
