/*
 * Stand-in for PayPal's payment SDK: no billing here. The proof of a completed payment that
 * PaymentActivity returns.
 */
package com.paypal.android.sdk.payments;

import java.io.Serializable;

public final class PaymentConfirmation implements Serializable {
    private final String transactionId;

    public PaymentConfirmation(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
