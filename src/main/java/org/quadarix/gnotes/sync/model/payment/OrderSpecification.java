/*
 * Carries the count, unit and price of a payment order, with setters that return this so a spec
 * can be built in one chained expression.
 */
package org.quadarix.gnotes.sync.model.payment;

import java.math.BigDecimal;

public class OrderSpecification {
    private int count;
    private String unit;
    private BigDecimal amount;

    public int getCount() {
        return count;
    }

    public OrderSpecification setCount(int count) {
        this.count = count;
        return this;
    }

    public String getUnit() {
        return unit;
    }

    public OrderSpecification setUnit(String unit) {
        this.unit = unit;
        return this;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public OrderSpecification setAmount(BigDecimal amount) {
        this.amount = amount;
        return this;
    }

    /**
     * Rounds to two decimals, half up, before converting: 9.995 becomes 10.00 and then 10.0. A
     * null amount yields 0.
     */
    public double getAmountScale2() {
        return amount == null? 0 : amount.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
