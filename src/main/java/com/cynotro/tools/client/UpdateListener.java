/*
 * Callback interface with one method receiving an integer update status.
 */
package com.cynotro.tools.client;

public interface UpdateListener {
    void onUpdateReturned(int updateStatus);
}
