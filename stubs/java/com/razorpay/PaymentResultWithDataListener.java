// Billing stand-in for the payment gateway's checkout SDK: the callbacks an activity gets for a payment.
package com.razorpay;

public interface PaymentResultWithDataListener {
    void onPaymentSuccess(String paymentId, PaymentData data);
    void onPaymentError(int code, String description, PaymentData data);
}
