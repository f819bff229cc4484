/*
 * Wraps InAppBillingService calls for the subscription item type. Inventory queries run on a new
 * thread and post their answer through a main-looper Handler, so those listeners run on the main
 * thread. launchPurchaseFlow stores the listener, calls buy and feeds the response straight into
 * handleActivityResult. handleActivityResult hands the result to the stored listener once and then
 * clears it. dispose blocks later setup and drops the pending listener.
 */
package org.quadarix.gnotes.billing.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.quadarix.gnotes.sync.model.payment.SubscriptionSpecification;

/**
 * The app's side of Google Play billing for the Pro subscription: setup, product details, the
 * purchases held (queried in the background, answered on the main thread) and the purchase flow,
 * whose answer comes back as an activity result for request code 10111.
 */
public final class BillingClient {
    /**
     * handleActivityResult ignores every other request code.
     */
    static final int PURCHASE_REQUEST = 10111;
    static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Public; written by startSetup and dispose, and read by callers to learn whether billing can
     * be used.
     */
    public boolean setupDone;

    private final String packageName;
    /**
     * Bound to the main looper, so posted inventory answers run on the UI thread whatever thread
     * did the query.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * At most one purchase awaits an answer; a new launch replaces the stored listener.
     */
    private PurchaseFinishedListener purchaseListener;
    /**
     * Once set, startSetup always reports billing as unavailable.
     */
    private boolean disposed;

    /**
     * Purchases are not checked against the app's public key here: the notes server verifies each
     * one (VerifySubscriptionTask) before it counts.
     */
    public BillingClient(Context context, String publicKey) {
        this.packageName = context.getPackageName();
    }

    public void startSetup(SetupFinishedListener listener) {
        // After dispose, the short circuit keeps setupDone false without asking the service.
        setupDone = !disposed && InAppBillingService.isBillingSupported(packageName, ITEM_TYPE_SUBS);
        // The listener is called synchronously on the caller's thread, before startSetup returns.
        listener.onSetupFinished(setupDone ? new BillingResult(0, "Setup successful.")
                : new BillingResult(3, "Billing unavailable."));
    }

    /**
     * Details of each specification's product; the item type is the specification's period type.
     */
    public ArrayList<SkuDetails> querySkuDetails(List<SubscriptionSpecification> specs)
            throws RemoteException, JSONException {
        // Makes one query per specification, each for a single product id. Every JSON answer
        // becomes a SkuDetails, so a specification may add zero entries or several.
        ArrayList<SkuDetails> details = new ArrayList<SkuDetails>();
        for (SubscriptionSpecification spec : specs) {
            for (String json : InAppBillingService.getSkuDetails(packageName, ITEM_TYPE_SUBS,
                    Collections.singletonList(spec.getProductId()))) {
                details.add(new SkuDetails(spec.getType(), json));
            }
        }
        return details;
    }

    public void queryInventoryAsync(final InventoryQueryListener listener) {
        // A new bare thread per call; concurrent queries each post their own answer.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                BillingResult result = new BillingResult(0, "Inventory refresh successful.");
                try {
                    for (String json : InAppBillingService.getPurchases(packageName)) {
                        // Every purchase is read as a subscription and gets no signature.
                        inventory.purchases.add(new Purchase(ITEM_TYPE_SUBS, json, null));
                    }
                } catch (JSONException e) {
                    result = new BillingResult(-1002, "Bad purchase data: " + e.getMessage());
                }
                // Copied into a final local so the posted Runnable can capture it.
                final BillingResult answer = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(answer, inventory);
                    }
                });
            }
        }).start();
    }

    public void launchPurchaseFlow(Activity activity, String productId,
                                   PurchaseFinishedListener listener, String payload) {
        // Stored before buy is called, because handleActivityResult returns false when no listener
        // is set.
        purchaseListener = listener;
        int response = InAppBillingService.buy(packageName, productId, payload);
        // The buy response is replayed as an activity result: 0 becomes RESULT_OK and anything
        // else RESULT_CANCELED, with the code carried in RESPONSE_CODE.
        handleActivityResult(PURCHASE_REQUEST,
                response == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                new Intent().putExtra("RESPONSE_CODE", response));
    }

    /**
     * Hands the purchase screen's answer to the purchase listener; false for other requests.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST || purchaseListener == null) {
            return false;
        }
        // The listener is taken and cleared before it is called, so each purchase is answered
        // once, even if the listener starts another flow.
        PurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        // Missing data counts as response 6; data without the extra counts as 0.
        int response = data == null ? 6 : data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        if (resultCode != Activity.RESULT_OK || response != 0 || purchaseData == null) {
            // A failure whose response is 0, such as RESULT_CANCELED with RESPONSE_CODE 0 or a
            // missing purchase data extra, is reported as 1, so isFailure holds for the listener.
            listener.onPurchaseFinished(new BillingResult(response == 0 ? 1 : response,
                    "Purchase not completed."), null);
            return true;
        }
        try {
            // The signature extra may be absent, and the signature is then null.
            listener.onPurchaseFinished(new BillingResult(0, "Success"), new Purchase(ITEM_TYPE_SUBS,
                    purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE")));
        } catch (JSONException e) {
            // A purchase that fails to parse gets the same -1002 code as the inventory query.
            listener.onPurchaseFinished(new BillingResult(-1002, "Bad purchase data."), null);
        }
        return true;
    }

    public void dispose() {
        // Does not stop an inventory thread already running; that thread still posts its answer to
        // its listener.
        disposed = true;
        setupDone = false;
        purchaseListener = null;
    }
}
