/*
 * Lazily creates one SharedInstance per process with double-checked locking. Its logEvent accepts
 * a line and discards it.
 */
package com.sytalor.sosbutton.utils;

public class SharedInstance {

    /**
     * The field is volatile so that other threads can only see a fully constructed instance
     * through the unsynchronized first check.
     */
    private static volatile SharedInstance instance;

    public static SharedInstance getInstance() {
        SharedInstance localInstance = instance;
        if (localInstance == null) {
            synchronized (SharedInstance.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new SharedInstance();
                }
            }
        }
        return localInstance;
    }

    public void logEvent(String line) {
        // Does nothing.
    }
}
