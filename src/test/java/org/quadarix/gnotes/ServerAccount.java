/*
 * Gives the Pro and settings tests a signed-in account on a NotesSyncServer. signUp runs the app's
 * own SignUpTask against the server's domain, blocks until its callback reports, then saves the
 * returned user the way the sign-up flow does. makePro sets an expiry on the server and has
 * ProState refresh from it. forgetProState is meant to run before each test so that ProState is
 * built again rather than kept from an earlier one.
 */
package org.quadarix.gnotes;

import static org.junit.Assert.assertEquals;
import static org.quadarix.gnotes.FreshInstall.waitFor;

import java.util.Date;

import org.quadarix.gnotes.account.SignCallback;
import org.quadarix.gnotes.account.SignUpTask;
import org.quadarix.gnotes.framework.model.signin.SignUserCallbackImpl;
import org.quadarix.gnotes.password.ProState;
import org.quadarix.gnotes.sync.entity.SignUserResult;
import org.quadarix.stub.sync.NotesSyncServer;

/**
 * A notes-server account on the sync stand-in for the settings and Pro tests: signed up as the
 * sign-up screen does, and made Pro only by the test's own call to the stand-in.
 */
public final class ServerAccount {

    private ServerAccount() {
    }

    /** ProState keeps the store of the application it first met; each test has a new one. */
    public static void forgetProState() throws Exception {
        // Nulling the static field drops the ProState held from an earlier test; the null receiver
        // works because the field is static.
        java.lang.reflect.Field instance = ProState.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static void signUp(NotesSyncServer server, final String email) throws Exception {
        // Slot 0 holds the boxed result code and slot 1 the SignUserResult; a final array is how
        // the anonymous callback hands values back to this method.
        final Object[] outcome = new Object[2];
        new SignUpTask(email, "secret1", server.domain(), new SignCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onResult(SignUserResult result, int code, String username, String pw, String domain) {
                // The result is stored before the code because the wait below watches only slot 0,
                // so once slot 0 is set, slot 1 is already filled.
                outcome[1] = result;
                outcome[0] = code;
            }
        }).execute();
        waitFor(() -> outcome[0] != null);
        // -1 is boxed to an Integer and compared by equals, so any other code, or a code of
        // another boxed type, fails the sign-up here.
        assertEquals(-1, outcome[0]);
        new SignUserCallbackImpl().saveSignedUser((SignUserResult) outcome[1], email, "secret1", server.domain());
    }

    /** The stand-in makes the user Pro for a year; the app learns it by refreshing from the server. */
    public static void makePro(NotesSyncServer server, String email) throws Exception {
        // 365L keeps the sum in long arithmetic: a year is 31,536,000,000 ms, far above the int
        // limit of about 2.1 billion.
        server.setPro(email, new Date(System.currentTimeMillis() + 365L * 24 * 60 * 60 * 1000));
        ProState.getInstance().refreshUserInfo();
        // Returns once isSubscriptionExpired reports true after the refresh, the same state the
        // Pro tests wait for.
        waitFor(() -> ProState.getInstance().isSubscriptionExpired());
    }
}
