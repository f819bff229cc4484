/*
 * Describes a subscription by package name, product id and type, using setters that return this so
 * the three values can be chained in one expression.
 */
package org.quadarix.gnotes.sync.model.payment;

public class SubscriptionSpecification {
    private String packageName;
    private String productId;
    private String type;

    public String getPackageName() {
        return packageName;
    }

    /**
     * Returning this instead of void is what allows chaining; changing the return type would break
     * chained callers.
     */
    public SubscriptionSpecification setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public SubscriptionSpecification setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getType() {
        return type;
    }

    public SubscriptionSpecification setType(String type) {
        this.type = type;
        return this;
    }
}
