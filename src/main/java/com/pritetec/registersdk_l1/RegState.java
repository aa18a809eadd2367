/*
 * Holds the scanner's registration and connection state as plain fields with accessors. Strings
 * start empty, flags start false and the error code starts at 0. No method validates or
 * synchronizes the values.
 */
package com.pritetec.registersdk_l1;

public class RegState {

    private String serialNo;
    private String deviceId;
    private String deviceInfo;
    private boolean connected;
    private boolean ready;
    private int errorCode;
    private boolean enabled;
    private boolean stopped;

    RegState() {
        serialNo = "";
        deviceId = "";
        deviceInfo = "";
        connected = false;
        ready = false;
        errorCode = 0;
        enabled = false;
        stopped = false;
    }

    boolean isConnected() {
        return connected;
    }

    boolean isReady() {
        return ready;
    }

    int getErrorCode() {
        return errorCode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    String getSerialNo() {
        return serialNo;
    }

    String getDeviceInfo() {
        return deviceInfo;
    }

    public String getDeviceId() {
        return deviceId;
    }

    void setConnected(boolean value) {
        this.connected = value;
    }

    void setReady(boolean value) {
        this.ready = value;
    }

    void setErrorCode(int value) {
        this.errorCode = value;
    }

    void setSerialNo(String value) {
        this.serialNo = value;
    }

    void setDeviceInfo(String value) {
        this.deviceInfo = value;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    /**
     * Returns the inverse of stopped, so it is true from construction until stop() is called.
     * Nothing resets stopped afterwards.
     */
    boolean isActive() {
        return !this.stopped;
    }

    void stop() {
        this.stopped = true;
    }
}
