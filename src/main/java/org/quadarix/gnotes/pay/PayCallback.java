/*
 * Reports the start, the product offer found, or the error of a lookup.
 */
package org.quadarix.gnotes.pay;

import org.quadarix.gnotes.billing.order.ProductOffer;

public interface PayCallback {
  void onStart();
  void onResult(ProductOffer productOffer);
  void onError(Throwable e);
}
