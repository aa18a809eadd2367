// Billing stand-in for the payment gateway's checkout SDK. It takes no payment: every checkout answers unpaid, through
// the activity's onPaymentError, as the real checkout does when a payment fails. No key or setting changes that.
package com.razorpay;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public class Checkout {
    private static final int PAYMENT_FAILED = 2;

    public static void preload(Context context) {}

    public void open(Activity activity, JSONObject options) {
        activity.runOnUiThread(() -> ((PaymentResultWithDataListener) activity)
                .onPaymentError(PAYMENT_FAILED, "payment not completed", new PaymentData()));
    }
}
