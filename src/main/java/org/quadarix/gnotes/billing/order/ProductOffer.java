/*
 * Holds one-off and subscription price labels for a product type, and builds one-off offers from
 * server order specifications. fromSpecifications fills only the one-off prices. hasNoPrice checks
 * the pair of prices that matches the type, so a caller can tell when an offer has nothing to
 * show.
 */
package org.quadarix.gnotes.billing.order;

import android.text.TextUtils;

import java.util.List;

import org.quadarix.gnotes.billing.type.ProductType;
import org.quadarix.gnotes.sync.model.payment.OrderSpecification;
import org.quadarix.gnotes.util.TextHelper;

public final class ProductOffer {

    private ProductType type;
    private String oneOffMonthlyPrice;
    private String oneOffYearlyPrice;
    private String subscribeMonthlyPrice;
    private String subscribeYearlyPrice;

    public void setType(ProductType type) {
        this.type = type;
    }

    public String getOneOffYearlyPrice() {
        return oneOffYearlyPrice;
    }

    public void setSubscribeMonthlyPrice(String subscribeMonthlyPrice) {
        this.subscribeMonthlyPrice = subscribeMonthlyPrice;
    }

    public String getSubscribeYearlyPrice() {
        return subscribeYearlyPrice;
    }

    public void setSubscribeYearlyPrice(String subscribeYearlyPrice) {
        this.subscribeYearlyPrice = subscribeYearlyPrice;
    }

    /**
     * Returns null for a null or empty list. A spec counts only if its unit matches "Month" or
     * "Year" and its count is exactly 1. Its price becomes the U+00A5 sign, a space and
     * getAmountScale2(): for example, a Year spec with count 1 and amount 98.00 sets
     * oneOffYearlyPrice to that sign, a space and 98.00. Specs with other units or counts are
     * skipped, and a later matching spec overwrites an earlier one.
     */
    public static ProductOffer fromSpecifications(List<OrderSpecification> specs) {
        if (specs == null || specs.isEmpty()) {
            return null;
        }

        ProductOffer offer = new ProductOffer();
        offer.type = ProductType.oneOff;

        for (OrderSpecification spec : specs) {
            if (TextHelper.equalsLocaleUpperCase(spec.getUnit(), "Month") && spec.getCount() == 1) {
                offer.oneOffMonthlyPrice = '\u00A5' + " " + spec.getAmountScale2();
            } else if (TextHelper.equalsLocaleUpperCase(spec.getUnit(), "Year") && spec.getCount() == 1) {
                offer.oneOffYearlyPrice = '\u00A5' + " " + spec.getAmountScale2();
            }
        }

        return offer;
    }

    /**
     * True when both prices for the current type are null or empty. A null type falls through both
     * branches and counts as having no price.
     */
    public boolean hasNoPrice() {
        boolean noPrice = true;
        if (type == ProductType.oneOff) {
            noPrice = TextUtils.isEmpty(oneOffMonthlyPrice) && TextUtils.isEmpty(oneOffYearlyPrice);
        } else if (type == ProductType.subscribe) {
            noPrice = TextUtils.isEmpty(subscribeMonthlyPrice) && TextUtils.isEmpty(subscribeYearlyPrice);
        }
        return noPrice;
    }

}
