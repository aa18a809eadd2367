/*
 * Extends RegState with the scanner's error text, expiry date and four flags, and clears all of
 * them together in reset. setErrorMessage turns null into an empty string, and the field starts
 * empty, so getErrorMessage never returns null.
 */
package com.pritetec.registersdk_l1;

/** The scanner's state as the service reports it to the screen (codes 0 and 1). */
public class DeviceStatus extends RegState {
    private String errorMessage = "";
    private String expiryDate = "";
    private boolean enrolled;
    private boolean blocked;
    private boolean initialized;
    private boolean certificateReady;

    /**
     * Settings are offered only while the scanner is not connected.
     */
    boolean canShowSettings() {
        return !isConnected();
    }

    String getErrorMessage() {
        return errorMessage;
    }

    void setErrorMessage(String value) {
        errorMessage = value == null ? "" : value;
    }

    String getSerial() {
        return getSerialNo();
    }

    boolean isEnrolled() {
        return enrolled;
    }

    void setEnrolled(boolean value) {
        enrolled = value;
    }

    boolean isBlocked() {
        return blocked;
    }

    String getExpiryDate() {
        return expiryDate;
    }

    boolean isInitialized() {
        return initialized;
    }

    void setInitialized(boolean value) {
        initialized = value;
    }

    boolean isCertificateReady() {
        return certificateReady;
    }

    /** Forgets the scanner: it was detached or is being opened anew. */
    void reset() {
        setConnected(false);
        setReady(false);
        setEnabled(false);
        setErrorCode(0);
        setErrorMessage("");
        setSerialNo("");
        setDeviceId("");
        setDeviceInfo("");
        // blocked and certificateReady have no setter here, so reset is the only method in this
        // class that changes them.
        enrolled = blocked = initialized = certificateReady = false;
    }
}
