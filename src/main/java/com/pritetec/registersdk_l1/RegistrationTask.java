package com.pritetec.registersdk_l1;

import android.content.Context;
import android.os.Message;

/**
 * RegistrationTask performs device registration and sends the registration state through regsdk.
 */
class RegistrationTask extends ThreadedTask {
    /** Application context. */
    Context context;
    /**
     * Constructor to create a new RegistrationTask.
     *
     * @param ctx The application context.
     */
    public RegistrationTask(Context ctx) {
        context = ctx;
    }

    /**
     * Performs the registration task.
     * This method is an override of the work method from the ThreadedTask class.
     */
    @Override
    protected void work() {
        Scanner_Device_Service.registrationRunning = true; // Set registration running flag
        // Build the registration state based on the current profile and connection
        if (Scanner_Device_Service.useDefaultProfile()) {
            Scanner_Device_Service.regState = Scanner_Device_Service.buildRegState(null, null, context);
        } else {
            Scanner_Device_Service.regState = Scanner_Device_Service.buildRegState(Scanner_Device_Service.profile, Scanner_Device_Service.activeConnection, context);
        }
        if (Scanner_Device_Service.regState != null) {
            // If device info is present, start a sync when not ready or not connected
            if (Scanner_Device_Service.regState.getDeviceInfo().length() > 3) {
                String payload;
                if (regsdk.isNotifyOnConnect()) {
                    payload = "";
                } else {
                    payload = "";
                }

                if ((payload.equals("") && !Scanner_Device_Service.regState.isReady()) ||
                        (payload.equals("") && !Scanner_Device_Service.regState.isConnected())) {
                    new SoapRegisterTask(context, payload).start();
                }
            }

            if (Scanner_Device_Service.regState.isEnabled()) {
                if (Scanner_Device_Service.regState.isConnected() ||
                        Scanner_Device_Service.regState.isReady()) {
                    // Report the registered state
                    Message message = new Message();
                    message.what = 1;
                    message.obj = Scanner_Device_Service.regState;
                    regsdk.sendMessage(message);
                }
            } else {
                // Report the state when not enabled
                Message message = new Message();
                message.what = 0;
                message.obj = Scanner_Device_Service.regState;
                regsdk.sendMessage(message);
            }
        }
    }
}
