/*
 * The two offer kinds; ProductOffer.hasNoPrice uses the kind to choose which pair of prices to
 * check.
 */
package org.quadarix.gnotes.billing.type;

public enum ProductType {

    oneOff, subscribe;

}
