/*
 * Posts real sign-in and sign-up requests to a local sync server and passes each reply through
 * SyncErrorHandler. It expects a wrong password to become UsernamePasswordInvalidException and a
 * taken name to become UsernameExistException. The test first creates a user, then refuses that
 * user with a wrong password, and then refuses a sign-up under the same name.
 */
package org.quadarix.gnotes.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quadarix.gnotes.sync.exception.GNotesSyncException;
import org.quadarix.gnotes.sync.exception.UsernameExistException;
import org.quadarix.gnotes.sync.exception.UsernamePasswordInvalidException;
import org.quadarix.stub.sync.NotesSyncServer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Needs no app: a plain Application. The server's refusals (wrong password, taken name) reach sign-in and sign-up as the exceptions
 * their tasks turn into error codes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyncErrorHandlerTest {

    @Test
    public void serverRefusalsBecomeTheirExceptions() throws Exception {
        NotesSyncServer server = NotesSyncServer.start(0);
        try {
            server.trustInThisJvm();
            server.createUser("bob@example.com", "right12");
            // Both endpoints are built from the server's own domain, so the requests reach this
            // server and no other.
            String api = "https://api." + server.domain() + "/api/v2/user/";
            assertEquals(UsernamePasswordInvalidException.class,
                    refusal(post(api + "signon", "bob@example.com", "wrong12")).getClass());
            assertEquals(UsernameExistException.class,
                    refusal(post(api + "signup", "bob@example.com", "other12")).getClass());
        } finally {
            server.stop();
        }
    }

    /**
     * Returns the exception that throwIfError threw. If nothing was thrown, fail ends the test;
     * the return of null after it is only there so the method compiles.
     */
    private static GNotesSyncException refusal(GNotesHttpResponse response) {
        try {
            SyncErrorHandler.getInstance().throwIfError(response);
        } catch (GNotesSyncException e) {
            return e;
        }
        fail("accepted: " + response);
        return null;
    }

    private static GNotesHttpResponse post(String url, String user, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"username\":\"" + user + "\",\"password\":\"" + password + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        GNotesHttpResponse response = new GNotesHttpResponse();
        response.setStatusCode(connection.getResponseCode());
        // HttpURLConnection throws on getInputStream for an error status, so a refusal's body must
        // be read from getErrorStream.
        InputStream in = response.getStatusCode() == 200 ? connection.getInputStream()
                : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        // The response carries both the status code and the body, the two things throwIfError has
        // to work from.
        response.setResponseContent(body.toString("UTF-8"));
        return response;
    }
}
