/*
 * Receives a loaded SubscriptionInfo through onSubscriptionLoaded.
 */
package org.quadarix.gnotes.billing.ui;

import org.quadarix.gnotes.sync.model.payment.SubscriptionInfo;

public interface SubscriptionCallback2 {

    public void onSubscriptionLoaded(SubscriptionInfo subscriptionInfo);
}
