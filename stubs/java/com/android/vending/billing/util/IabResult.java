/*
 * Stand-in for Google's in-app billing helper result (com.android.vending.billing.util.IabResult):
 * a response code and a message.
 */
package com.android.vending.billing.util;

public class IabResult {
    private final int response;
    private final String message;

    /**
     * Stores the message as given; the real IabResult adds the response description to it.
     */
    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
