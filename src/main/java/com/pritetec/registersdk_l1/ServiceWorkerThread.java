/*
 * Runs the service's runService() on its own thread, so that work stays off the starting thread.
 */
package com.pritetec.registersdk_l1;

class ServiceWorkerThread extends Thread {

    final Scanner_Device_Service service;

    ServiceWorkerThread(Scanner_Device_Service service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.runService();
    }
}
