/*
 * Stand-in for the Gmail API host (https://www.googleapis.com/gmail/v1/...), as far as the app's
 * Gmail API demo screen (xoauth/DemoTestActivity) calls it: GET users/me/labels lists the folders
 * (labels) of the mailbox kept on this machine for the K-9 stand-in (system property
 * k9.mailbox.root, see com.fsck.k9.c.d.e); "me" is the user whose .account holds the request's
 * bearer token (token=...); any other token gets 401.
 *
 * The client's URL stays as it is: pointThisJvmHere() makes this JVM reach www.googleapis.com
 * through this server as its HTTPS proxy (https.proxyHost/https.proxyPort, 127.0.0.1 and port()),
 * which answers CONNECT for that host only and then speaks TLS with a self-signed certificate for
 * it, which HttpsURLConnection is set to trust. stop() undoes both.
 */
package org.quadarix.stub.gmail;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.quadarix.stub.sync.SelfSignedCertificate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class GmailApiServer {

    public static final String HOST = "www.googleapis.com";
    private static final String LABELS = "/gmail/v1/users/me/labels";

    private final SelfSignedCertificate certificate = new SelfSignedCertificate(HOST);
    private final SSLContext serverContext = certificate.serverContext();
    private final ServerSocket serverSocket;
    private SSLSocketFactory previousFactory;
    private String previousHost;
    private String previousPort;

    private GmailApiServer(int port) throws Exception {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptAll, "gmail-api-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Listens on the loopback address (port 0: a free one). */
    public static GmailApiServer start(int port) throws Exception {
        return new GmailApiServer(port);
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** Sends this JVM's HTTPS requests through here and trusts this server's certificate too. */
    public void pointThisJvmHere() throws Exception {
        KeyStore trust = KeyStore.getInstance(
                new File(System.getProperty("java.home"), "lib/security/cacerts"), (char[]) null);
        trust.setCertificateEntry("gmail-api-stand-in", certificate.certificate);
        TrustManagerFactory trusted =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trusted.init(trust);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trusted.getTrustManagers(), null);
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        previousHost = System.getProperty("https.proxyHost");
        previousPort = System.getProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port()));
    }

    public void stop() throws IOException {
        serverSocket.close();
        if (previousFactory != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
            restore("https.proxyHost", previousHost);
            restore("https.proxyPort", previousPort);
        }
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    private void acceptAll() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "gmail-api-stand-in-connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException ex) {
                // closed
            }
        }
    }

    /** CONNECT www.googleapis.com:443, then HTTP requests over TLS until the client closes. */
    private void serve(Socket socket) {
        try (Socket plain = socket) {
            BufferedReader proxyIn = new BufferedReader(
                    new InputStreamReader(plain.getInputStream(), StandardCharsets.ISO_8859_1));
            String connect = proxyIn.readLine();
            readHeaders(proxyIn);
            OutputStream proxyOut = plain.getOutputStream();
            if (connect == null || !connect.toLowerCase(Locale.US).startsWith("connect " + HOST + ":443 ")) {
                proxyOut.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            proxyOut.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            proxyOut.flush();
            try (SSLSocket tls = (SSLSocket) serverContext.getSocketFactory()
                    .createSocket(plain, HOST, 443, true)) {
                tls.setUseClientMode(false);
                tls.startHandshake();
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(tls.getInputStream(), StandardCharsets.ISO_8859_1));
                OutputStream out = tls.getOutputStream();
                for (String request; (request = in.readLine()) != null && !request.isEmpty(); ) {
                    String token = null;
                    for (String header : readHeaders(in)) {
                        if (header.toLowerCase(Locale.US).startsWith("authorization: bearer ")) {
                            token = header.substring("authorization: bearer ".length()).trim();
                        }
                    }
                    String[] parts = request.split(" ");
                    String path = parts.length > 1 ? parts[1].split("\\?")[0] : "";
                    // Only a GET of this exact path is served, and any other Gmail API call gets a
                    // 404 error body, including a user id given by address instead of me.
                    if (parts[0].equals("GET") && path.equals(LABELS)) {
                        // The token is matched by exact string equality against the .account
                        // files, with no expiry or check against Google.
                        File mailbox = mailboxOf(token);
                        if (mailbox == null) {
                            respond(out, 401, error(401, "Invalid Credentials"));
                        } else {
                            respond(out, 200, labels(mailbox));
                        }
                    } else {
                        respond(out, 404, error(404, "Not Found"));
                    }
                }
            }
        } catch (IOException ex) {
            // the client went away
        }
    }

    private static List<String> readHeaders(BufferedReader in) throws IOException {
        List<String> headers = new ArrayList<String>();
        for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
            headers.add(line);
        }
        return headers;
    }

    /** The mailbox whose account holds this OAuth token, or null. */
    private static File mailboxOf(String token) throws IOException {
        File root = new File(System.getProperty("k9.mailbox.root",
                new File(System.getProperty("java.io.tmpdir"), "k9-mailbox").getPath()));
        File[] mailboxes = root.listFiles(File::isDirectory);
        for (File mailbox : mailboxes == null ? new File[0] : mailboxes) {
            File account = new File(mailbox, ".account");
            if (token != null && account.isFile()) {
                Properties credentials = new Properties();
                try (InputStream in = new FileInputStream(account)) {
                    credentials.load(in);
                }
                if (token.equals(credentials.getProperty("token"))) {
                    return mailbox;
                }
            }
        }
        return null;
    }

    /** {labels: [{id, name, type}]}: one user label per folder of the mailbox. */
    private static JsonObject labels(File mailbox) throws IOException {
        JsonArray labels = new JsonArray();
        try (Stream<Path> paths = Files.walk(mailbox.toPath())) {
            List<Path> folders = paths.filter(p -> Files.isDirectory(p) && !p.equals(mailbox.toPath()))
                    .sorted().collect(Collectors.toList());
            for (Path folder : folders) {
                String name = mailbox.toPath().relativize(folder).toString().replace(File.separatorChar, '/');
                JsonObject label = new JsonObject();
                label.addProperty("id", name);
                label.addProperty("name", name);
                label.addProperty("type", "user");
                labels.add(label);
            }
        }
        JsonObject body = new JsonObject();
        body.add("labels", labels);
        return body;
    }

    /**
     * The error body holds only code and message; Google's API errors also carry an errors array
     * and a status.
     */
    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return body;
    }

    private static void respond(OutputStream out, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        // Any status other than 200 gets the reason phrase Error.
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: application/json; charset=UTF-8\r\n"
                + "Content-Length: " + bytes.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }
}
