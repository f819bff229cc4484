package com.fsck.k9.c.d;

import com.fsck.k9.a_2;
import com.fsck.k9.c.c_2;
import com.fsck.k9.c.j;
import com.fsck.k9.c.o;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for K-9 Mail's {@code com.fsck.k9.mail.store.ImapStore} (obfuscated {@code com.fsck.k9.c.d.e}). It
 * serves the account from a mailbox kept on this machine instead of the IMAP host its store URI names:
 * the directory {@code <root>/<user, lower case>}, where {@code <root>} is the system property
 * {@code k9.mailbox.root} (default {@code <java.io.tmpdir>/k9-mailbox}). The mailbox's {@code .account} file
 * (java properties) holds {@code password} for a PLAIN login and {@code token} for an XOAUTH (OAuth 2 access token)
 * login; a user without one, or other credentials, is refused. Folders: see {@link j}.
 */
public class e {

    private final String authType;
    private final String user;
    private final String secret;
    private final String host;
    private final File mailbox;

    /** Reads the account's store URI, {@code imap...://PLAIN|XOAUTH:user:secret@host:port}. */
    public e(a_2 account) throws o {
        try {
            URI uri = new URI(account.getStoreUri());
            String[] userInfo = uri.getRawUserInfo().split(":", 3);
            authType = userInfo[0];
            user = URLDecoder.decode(userInfo[1], "UTF-8");
            secret = URLDecoder.decode(userInfo[2], "UTF-8");
            host = uri.getHost();
        } catch (Exception ex) {
            throw new o("Invalid ImapStore URI");
        }
        String root = System.getProperty("k9.mailbox.root",
                new File(System.getProperty("java.io.tmpdir"), "k9-mailbox").getPath());
        mailbox = new File(root, user.toLowerCase(Locale.US));
    }

    /** Checks the settings: logs in. */
    public void d() throws o {
        Properties credentials = new Properties();
        File file = new File(mailbox, ".account");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                credentials.load(in);
            } catch (IOException ex) {
                throw new o("Mailbox of " + user + " unreadable: " + ex);
            }
        }
        if ("XOAUTH".equals(authType)) {
            // user=<user>\1auth=Bearer <token>\1\1
            String[] sasl;
            try {
                sasl = new String(Base64.getDecoder().decode(secret), StandardCharsets.UTF_8).split("\u0001");
            } catch (IllegalArgumentException ex) {
                sasl = new String[0];
            }
            String token = credentials.getProperty("token");
            if (sasl.length < 2 || !sasl[0].equalsIgnoreCase("user=" + user) || token == null
                    || !sasl[1].equals("auth=Bearer " + token)) {
                throw new c_2("Failed to login: XOAUTH2 400 invalid credentials for " + user);
            }
        } else {
            String password = credentials.getProperty("password");
            if (password == null || !password.equals(secret)) {
                throw new c_2("Failed to login: authentication failed for " + user);
            }
        }
    }

    /** Logs in and lists every folder. */
    public List<j> b() throws o {
        d();
        try (Stream<Path> paths = Files.walk(mailbox.toPath())) {
            List<j> folders = new ArrayList<j>();
            for (Path dir : paths.filter(p -> Files.isDirectory(p) && !p.equals(mailbox.toPath()))
                    .sorted().collect(Collectors.toList())) {
                folders.add(a(mailbox.toPath().relativize(dir).toString().replace(File.separatorChar, '/')));
            }
            return folders;
        } catch (IOException ex) {
            throw new o("Mailbox of " + user + " unreadable: " + ex);
        }
    }

    /** The folder of that name, which need not exist yet. */
    public j a(String name) {
        return new j(this, mailbox, name);
    }

    /** The trash folder: Gmail's "[Gmail]/Trash" on imap.gmail.com, else "Trash". */
    public j c() {
        return a("imap.gmail.com".equalsIgnoreCase(host) ? "[Gmail]/Trash" : "Trash");
    }
}
