/*
 * Exposes static methods backed by a native library loaded when the class is first initialised.
 * Most build encrypted request byte arrays from a session id, nonces, keys, timestamps or device
 * data. The others set and get a version string and read an id string.
 */
package com.pritetec.helperlib;

public class RDNativeHelper {
    static {
        System.loadLibrary("rdnativehelper");
    }
    public static native byte[] GenerateEncryptedRequestData(String sid, byte[] nonce, byte[] xml_data, short length,
                                                             String iv, byte[] key, String nonce_1);
    public static native byte[] GenerateEncryptedRequestDataEx(String sid, byte[] nonce, byte[] xml_data, short length,
                                                               String iv, byte[] key, String nonce_1, byte[] otp);
    public static native byte[] GenerateEncryptedModeReq(String sid, byte[] device_data, String ext_1);
    public static native short SetRDSVER(String ver_str);
    public static native String GetRDSID();
    public static native String GetRDSVER();
    public static native byte[] GenerateEncryptedKeyChangeReq(String sid, byte[] new_mkey, byte[] iv);
    public static native byte[] GenerateEncryptedCapReq(String sid, byte[] device_data, String ts, byte[] status);
    public static native byte[] GenerateEncryptedTS(String sid, byte[] ts, String ext_key);
}
