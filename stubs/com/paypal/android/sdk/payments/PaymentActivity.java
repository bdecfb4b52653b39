/*
 * Stand-in for PayPal's payment SDK: no billing here. The payment screen. It shows nothing and
 * finishes at once: RESULT_CANCELED (unpaid), unless a test has called setPaidForTests(true), then
 * RESULT_OK with a PaymentConfirmation holding a new transaction id.
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class PaymentActivity extends Activity {
    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payments.PaymentActivity.EXTRA_PAYMENT";
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";

    private static volatile boolean paidForTests = false;

    /**
     * For tests only: true makes every following payment succeed, false restores the unpaid answer.
     */
    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (paidForTests) {
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation("PAY-" + UUID.randomUUID()));
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
