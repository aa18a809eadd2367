/*
 * Holds a process-wide serviceRunning flag and a lazily created singleton instance that has no
 * state of its own.
 */
package com.pritetec.registersdk_l1;

public class ServiceState {
    private ServiceState() {}
    public static boolean serviceRunning;

    private static ServiceState instance = null;

    public static void initialize() {
        if (instance == null) {
            instance = new ServiceState();
        }
    }

    public static ServiceState getInstance() {
        return instance;
    }
}
