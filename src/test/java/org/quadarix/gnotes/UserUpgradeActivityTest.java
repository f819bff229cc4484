/*
 * Exercises the Pro purchase screen with a signed-up account on a NotesSyncServer and the
 * InAppBillingService class reset before each test. Alipay and WeChat taps must end in their error
 * toasts and leave the account not Pro. With the store channel set to google_play, a buy is
 * cancelled and changes nothing, while a restore after a recorded purchase and a server-side
 * expiry makes the account Pro. channel writes UMENG_CHANNEL into the package metadata and clears
 * SystemUtils' cached value so the next read sees it.
 */
package org.quadarix.gnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import java.lang.reflect.Field;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quadarix.gnotes.password.ProState;
import org.quadarix.gnotes.util.SystemUtils;
import org.quadarix.stub.sync.NotesSyncServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Pro purchase screen: no payment stand-in ever takes money; a restore finds only what a test recorded. */
@RunWith(RobolectricTestRunner.class)
public class UserUpgradeActivityTest {

    private static NotesSyncServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = NotesSyncServer.start(0);
        server.trustInThisJvm();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void reset() throws Exception {
        // ProState is dropped before each test so Pro status comes only from what that test does.
        ServerAccount.forgetProState();
        InAppBillingService.reset();
    }

    /** The build's store channel (the UMENG_CHANNEL meta-data), read afresh. */
    private static void channel(String name) throws Exception {
        // The package info is the mutable one Robolectric keeps, so the change is what the app
        // sees when it reads its metadata.
        ApplicationInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo;
        // A package with no meta-data has a null bundle, so one is made before writing.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString("UMENG_CHANNEL", name);
        Field cache = SystemUtils.class.getDeclaredField("channelCache");
        cache.setAccessible(true);
        // Clearing channelCache makes SystemUtils read the channel again; without it a value read
        // by an earlier test would stay.
        cache.set(null, null);
    }

    @Test
    public void alipayAndWechatAttemptsAnswerUnpaid() throws Exception {
        ServerAccount.signUp(server, "pay@example.com");
        final UserUpgradeActivity screen = Robolectric.setupActivity(UserUpgradeActivity.class);
        // The button shows the price once it has loaded; "60.0" is the price the screen gets
        // without Google Play.
        FreshInstall.waitFor(() -> screen.buyButton.getText().toString().contains("60.0"));

        screen.findViewById(R.id.pay_alipay).performClick();
        FreshInstall.waitFor(() -> "Alipay is not available here".equals(ShadowToast.getTextOfLatestToast()));
        screen.findViewById(R.id.pay_wechat).performClick();
        FreshInstall.waitFor(() -> screen.getString(R.string.pay_error).equals(ShadowToast.getTextOfLatestToast()));
        // Neither attempt may make the account Pro.
        assertFalse(ProState.getInstance().isSubscriptionExpired());
    }

    @Test
    public void onGooglePlayABuyIsCancelledAndARestoreFindsTheTestsOwnPurchase() throws Exception {
        channel("google_play");
        try {
            ServerAccount.signUp(server, "play@example.com");
            // The product's price is what the Google Play screen then shows, so the wait below
            // looks for "59.99".
            InAppBillingService.setProduct("pro_yearly", "US$ 59.99");
            final UserUpgradeActivity screen = Robolectric.setupActivity(UserUpgradeActivity.class);
            FreshInstall.waitFor(() -> screen.buyButton.getText().toString().contains("59.99"));

            screen.findViewById(R.id.buy_button).performClick();
            // Buying opens a dialog that closes once the cancel answer arrives; the account must
            // stay not Pro.
            FreshInstall.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(ProState.getInstance().isSubscriptionExpired());

            // The purchase is recorded for the signed-in user's remote id, so the restore finds
            // it.
            InAppBillingService.setPurchase(screen.getPackageName(), "pro_yearly",
                    GNotesApplication.getInstance().getAccount().getCurrentUser().remoteUserId);
            // The server also marks the user Pro for a year, so the refresh after the restore sees
            // it.
            server.setPro("play@example.com", new Date(System.currentTimeMillis() + 365L * 24 * 60 * 60 * 1000));
            screen.findViewById(R.id.restore_button).performClick();
            FreshInstall.waitFor(() -> ProState.getInstance().isSubscriptionExpired());
            assertEquals(screen.getString(R.string.dialog_message_subscribe_success), ((TextView) ShadowDialog
                    .getLatestDialog().findViewById(R.id.gnotes_dialog_message)).getText().toString());
        } finally {
            // The channel is cleared in finally so a failure here cannot leave google_play for
            // later tests.
            channel(null);
        }
    }
}
