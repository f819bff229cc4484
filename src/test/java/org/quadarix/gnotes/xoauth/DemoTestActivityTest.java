package org.quadarix.gnotes.xoauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.quadarix.stub.gmail.GmailApiServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Gmail API demo screen lists the labels (folders) of the account's mailbox on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the demo screen uses none of the app's start-up
public class DemoTestActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private GmailApiServer server;

    @Before
    public void setUp() throws Exception {
        // Never cleared in tearDown, so the property stays set for later tests in the same JVM.
        System.setProperty("k9.mailbox.root", folder.getRoot().getPath());
        File mailbox = folder.newFolder("me@gmail.com");
        // Same token as the one cached in the AccountManager by the test.
        Files.write(new File(mailbox, ".account").toPath(), "token=ya29.demo\n".getBytes(StandardCharsets.UTF_8));
        new File(mailbox, "Notes").mkdir();
        new File(mailbox, "Work").mkdir();
        server = GmailApiServer.start(0);
        server.pointThisJvmHere();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void listsTheMailboxLabels() throws Exception {
        Account account = new Account("me@gmail.com", "com.google");
        // Robolectric's AccountManager starts with no accounts; this adds the one that the picker
        // answer names.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(account);
        AccountManager.get(RuntimeEnvironment.getApplication()).setAuthToken(account,
                "oauth2: https://www.googleapis.com/auth/gmail.labels", "ya29.demo");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        DemoTestActivity activity = Robolectric.buildActivity(DemoTestActivity.class).setup().get();

        activity.mCallApiButton.performClick();
        // The click must have started an activity for result; if it started none, the shadow
        // returns null here and .intent throws.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@gmail.com"));

        // Polls for up to 20 000 ms: each pass runs the main looper's queued work and sleeps 20
        // ms, and on timeout the assert fails with the current output text as its message.
        long end = System.currentTimeMillis() + 20000;
        while (!activity.mOutputText.getText().toString().startsWith("Data")) {
            assertTrue(activity.mOutputText.getText().toString(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("Data retrieved using the Gmail API:\nNotes\nWork", activity.mOutputText.getText().toString());
    }
}
