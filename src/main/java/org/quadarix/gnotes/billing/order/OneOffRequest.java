/*
 * Mutable order request for a one-off purchase of the given period; the constructor sets quantity
 * to 1.
 */
package org.quadarix.gnotes.billing.order;

public final class OneOffRequest {
    public String period;
    public int quantity;

    public OneOffRequest(String period) {
        this.period = period;
        this.quantity = 1;
    }

}
