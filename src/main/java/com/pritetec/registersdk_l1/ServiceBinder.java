package com.pritetec.registersdk_l1;

import android.os.Binder;

/**
 * Binder class for Scanner_Device_Service that provides access to the service instance.
 */
public class ServiceBinder extends Binder {
    /** The service instance. */
    final Scanner_Device_Service service;
    /** Constructor. */
    public ServiceBinder(Scanner_Device_Service service) { this.service = service; }

    /**
     * Returns the service instance.
     *
     * @return The service instance.
     */
    public Scanner_Device_Service getService() {
        return service;
    }
}
