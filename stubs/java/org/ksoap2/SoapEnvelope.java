// Stand-in for the ksoap2 SOAP client (no registry serves it): only the members this app calls, written from its callers.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER12 = 120;
    public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";
}
