/*
 * Stand-in for PayPal's payment SDK: no billing here. The app's PayPal settings, passed along as an
 * intent extra.
 */
package com.paypal.android.sdk.payments;

import java.io.Serializable;

public final class PayPalConfiguration implements Serializable {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";

    private String environment = ENVIRONMENT_SANDBOX;
    private String clientId;

    public PayPalConfiguration environment(String environment) {
        this.environment = environment;
        return this;
    }

    public PayPalConfiguration clientId(String clientId) {
        this.clientId = clientId;
        return this;
    }
}
