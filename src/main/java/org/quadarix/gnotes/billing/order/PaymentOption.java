/*
 * Plain holder of the chosen option id and payment method number. PaymentPresenter maps id
 * "one_year" to a yearly period and method 2 to the PaymentProcessor route.
 */
package org.quadarix.gnotes.billing.order;

public final class PaymentOption {
    private String id;
    private int paymentMethod;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(int paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

}
