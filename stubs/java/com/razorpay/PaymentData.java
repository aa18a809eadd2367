// Billing stand-in for the payment gateway's checkout SDK: what a payment answers. No payment is ever made here.
package com.razorpay;

public class PaymentData {
    public String getOrderId() { return null; }
    public String getPaymentId() { return null; }
    public String getSignature() { return null; }
}
