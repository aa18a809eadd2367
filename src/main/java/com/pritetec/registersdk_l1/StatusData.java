/*
 * Mutable holder for device ids, model, name and firmware strings.
 */
package com.pritetec.registersdk_l1;

public class StatusData {
    public int vendorId, altProductId, productId;
    public String model;
    public String name;
    public String firmware;
}
