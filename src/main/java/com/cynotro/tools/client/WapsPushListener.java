/*
 * Callback interface with a single method that takes no arguments.
 */
package com.cynotro.tools.client;

public interface WapsPushListener {
    void onWapsPushRequired();
}
