/*
 * Thread that names itself, prepares a Looper and publishes a ScannerHandler for the service in
 * the static mMyServiceHandler. It then blocks in loop() until that looper quits.
 */
package com.pritetec.registersdk_l1;

import android.os.Looper;

class LooperThread extends Thread {
    private static final String THREAD_NAME = "ACPL_Main_Thread";
    final Scanner_Device_Service service;

    LooperThread(Scanner_Device_Service service) {
        this.service = service;
    }


    @Override
    public void run() {
        this.setName(THREAD_NAME);
        Looper.prepare();
        Scanner_Device_Service.mMyServiceHandler = new ScannerHandler(service);
        Looper.loop();
    }


}
