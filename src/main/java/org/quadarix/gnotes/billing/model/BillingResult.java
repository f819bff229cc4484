/*
 * Immutable pair of a billing response code and a message. Success means code 0, and every other
 * code, negatives included, is a failure.
 */
package org.quadarix.gnotes.billing.model;

/**
 * A billing service answer: its response code (0 is success) and a message.
 */
public final class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // Example: new BillingResult(3, "Billing unavailable.") prints as BillingResult: Billing
        // unavailable. (response 3).
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
