/*
 * Drives Google Play billing through a BillingClient. Each action (checkSkuDetails, buySku,
 * restore) runs directly when setupDone is set; otherwise it starts setup with a listener class
 * that repeats the action when setup finishes. Buying goes through launchPurchaseFlow and an
 * inventory query handled by InventoryListener. That step either verifies a purchase the user
 * already owns, or runs the billing flow, which ends in PurchaseListener and
 * VerifySubscriptionTask. The helper listeners read this presenter's package fields, and dispose
 * sets billingClient to null, which several of them check before doing more work.
 */
package org.quadarix.gnotes.billing.ui;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.pay.PayCallback;
import org.quadarix.gnotes.billing.model.BillingClient;
import org.quadarix.gnotes.billing.model.InventoryQueryListener;
import org.quadarix.gnotes.billing.model.PurchaseFinishedListener;
import org.quadarix.gnotes.billing.model.SetupFinishedListener;
import org.quadarix.gnotes.billing.model.SkuDetails;
import org.quadarix.gnotes.billing.order.PaymentOption;
import org.quadarix.gnotes.dialog.ProgressDialogBuilder;
import org.quadarix.widget.GNotesDialog;

public class GooglePaymentPresenter extends BasePaymentPresenter {
    static final String TAG = GooglePaymentPresenter.class.getSimpleName();

    /**
     * One progress dialog shared by all flows; showProgress keeps at most one showing.
     */
    private GNotesDialog progressDialog = null;

    /**
     * Keyed by PaymentOption id; buySku refuses any option whose id has no entry here.
     */
    Map<String, SkuDetails> skuDetailsMap;
    /**
     * Kept so checkSkuDetails and SkuCheckListener can skip starting a second load while one is
     * running.
     */
    SubscriptionLoadTask skuDetailsTask;

    BillingClient billingClient;
    /**
     * These two listeners are created once and reused for every restore query and every purchase
     * flow.
     */
    InventoryQueryListener inventoryListener;
    PurchaseFinishedListener purchaseListener;

    public GooglePaymentPresenter(Activity activity) {
        super(activity);

        skuDetailsMap = new HashMap<String, SkuDetails>();
        inventoryListener = new RestoreInventoryListener(this);
        purchaseListener = new PurchaseListener(this);

        billingClient = new BillingClient(activity, "YOUR_GOOGLE_PLAY_LICENSE_KEY");
    }

    @Override
    public final void checkSkuDetails(PayCallback orderQuery) {
        AppLog.logPaymentError("Google Billing Action : checkSkuDetails start....");
        if (billingClient.setupDone) {
            // Calls made while a load runs are dropped, including their PayCallback, which never
            // hears from that call.
            if (skuDetailsTask == null || !skuDetailsTask.isRunning()) {
                skuDetailsTask = new SubscriptionLoadTask(this, orderQuery);
                skuDetailsTask.execute();
            }
        } else {
            startSetup(new SkuCheckListener(this, orderQuery));
        }
    }

    @Override
    public final void buySku(PaymentOption paymentOption) {
        AppLog.logPaymentError("Google Billing Action : buySKU start....");
        // Checked before progress is shown, so a missing entry shows only the error dialog.
        if (!skuDetailsMap.containsKey(paymentOption.getId())) {
            showErrorDialog(R.string.dialog_title_trade_error, R.string.dialog_message_no_purchase);
            return;
        }
        // The SKU passed to the billing flow is the stored details' product id.
        String skuType = skuDetailsMap.get(paymentOption.getId()).getProductId();

        showProgress(true);
        // The payload is captured here and carried through setup and the inventory query into the
        // billing flow, where PurchaseListener compares it with the returned purchase.
        String payload = getDeveloperPayload();

        if (billingClient.setupDone) {
            AppLog.logPaymentError("buySKU < skuType = " + skuType + " , payload = " + payload + " >");
            launchPurchaseFlow(skuType, payload);
        } else {
            startSetup(new BuySkuListener(this, skuType, payload));
        }
    }

    @Override
    public final void resumePendingPurchase() {
    }

    public final void restore() {
        AppLog.logPaymentError("Google Billing Action : restore start....");
        showProgress(true);
        if (billingClient.setupDone) {
            // The progress shown above is hidden by RestoreInventoryListener, or by
            // VerifySubscriptionTask when a purchase is found.
            billingClient.queryInventoryAsync(inventoryListener);
        } else {
            startSetup(new RestoreListener(this));
        }
    }

    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 10111 go to the billing client. Returning false tells the
        // caller the result wasn't handled here.
        if (requestCode == 10111) {
            return billingClient.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    @Override
    public final void dispose() {
        AppLog.logPaymentError("Google Billing end: dispose....");
        // The base dispose runs first, cancelling the user-info task and clearing the listener.
        super.dispose();
        if (skuDetailsTask != null) {
            skuDetailsTask.cancel();
        }
        if (billingClient != null) {
            billingClient.dispose();
            // Nulling the client lets callbacks that arrive later see that the presenter is
            // disposed and skip further billing calls.
            billingClient = null;
        }
    }

    /**
     * Inventory is queried before buying, so a purchase the current user already holds is verified
     * instead of bought again.
     */
    void launchPurchaseFlow(String skuType, String payload) {
        billingClient.queryInventoryAsync(new InventoryListener(this, skuType, payload));
    }


    /**
     * The current user's remoteUserId serves as the developer payload and as the key used to find
     * this user's purchase in the inventory.
     */
    static String getDeveloperPayload() {
        return GNotesApplication.getInstance().getAccount().getCurrentUser().remoteUserId;
    }

    private void startSetup(SetupFinishedListener setupFinishedListener) {
        billingClient.startSetup(setupFinishedListener);
    }

    void showProgress(boolean isShowProgress) {
        if (isShowProgress) {
            // Skipped while the activity is finishing. A new dialog is built only when none is
            // showing, so two calls with true still show one dialog.
            if (!activity.isFinishing() &&
                    (progressDialog == null || !progressDialog.isShowing())) {
                progressDialog = new ProgressDialogBuilder(activity).setMessage(
                        activity.getResources().getString(R.string.please_wait)).getDialog();
                progressDialog.setOnCancelListener(new CancelListener(this));
                progressDialog.show();
            }
        } else {
            if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                // Clearing the reference makes the next call with true build a fresh dialog.
                progressDialog = null;
            }
        }
    }


    void showErrorDialog(int titleId, int messageId) {
        GNotesDialog dialog = new GNotesDialog(activity);
        dialog.setTitle(titleId);
        dialog.setMessage(messageId);
        dialog.setPositiveButton(android.R.string.ok, null);
        dialog.show();
    }

    @Override
    protected final void onPaymentSuccess() {
        GNotesDialog aDialog = new GNotesDialog(activity);
        aDialog.setTitle(R.string.dialog_title_subscribe_success);
        aDialog.setMessage(R.string.dialog_message_subscribe_success);
        aDialog.setPositiveButton(android.R.string.ok, null);
        aDialog.show();
    }

}
