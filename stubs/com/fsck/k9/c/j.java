package com.fsck.k9.c;

import com.fsck.k9.a.b_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;
import javax.mail.util.SharedFileInputStream;

/**
 * Stand-in for K-9 Mail's {@code com.fsck.k9.mail.Folder}, as its IMAP folder (obfuscated {@code com.fsck.k9.c.j}),
 * working on a mailbox kept on this machine (see {@link com.fsck.k9.c.d.e}) instead of an IMAP server.
 * <p>
 * The folder is a directory of the mailbox. Each message is a file {@code <uid>.eml} holding its RFC 822 text; one
 * marked \Deleted is renamed {@code <uid>.del} until an expunge removes it; {@code .uidnext} holds the next UID.
 * As in Gmail, a folder is a label: a message with several labels is one file linked into each label's folder, so
 * its labels are the other folders holding the same file, and expunging it from the trash deletes it everywhere.
 */
public class j {

    private final com.fsck.k9.c.d.e store;
    private final File mailbox;
    private final String name;
    private final File dir;

    public j(com.fsck.k9.c.d.e store, File mailbox, String name) {
        this.store = store;
        this.mailbox = mailbox;
        this.name = name;
        this.dir = new File(mailbox, name);
    }

    /** Opens the folder: logs in; a folder that does not exist cannot be opened. */
    public void a(l mode) throws o {
        // The mode is ignored and no connection is kept: this only checks the login again from
        // .account and checks that the directory exists. K-9's IMAP folder instead opens a server
        // connection and selects the folder read-only or read-write by mode.
        store.d();
        if (!dir.isDirectory()) {
            throw new o("Folder " + name + " does not exist");
        }
    }

    /** Closes the folder; nothing is held open between calls. */
    public void a() {
    }

    /** Creates the folder; true when it exists afterwards. */
    public boolean b() throws o {
        store.d();
        return dir.mkdirs() || dir.isDirectory();
    }

    /** Whether the folder exists. */
    public boolean c() throws o {
        store.d();
        return dir.isDirectory();
    }

    /** Expunge: removes the messages marked deleted (from the trash: from every folder). */
    public void d() throws o {
        boolean trash = name.equals(store.c().e());
        for (File file : files(".del")) {
            if (trash) {
                for (Path link : links(file.toPath())) {
                    link.toFile().delete();
                }
            }
            file.delete();
        }
    }

    /** The folder's name. */
    public String e() {
        return name;
    }

    /** The UID of the first message here, not marked deleted, whose Message-ID is the given message's; or null. */
    public String a(n message) throws o {
        // Found by reading the headers of each file here; K-9's IMAP folder asks the server with a
        // UID SEARCH on the Message-ID header.
        String messageId = message.f();
        for (File file : files(".eml")) {
            String field = header(file).getHeader("Message-ID", null);
            if (messageId != null && field != null && messageId.trim().equals(field.trim())) {
                return file.getName().substring(0, file.getName().indexOf('.'));
            }
        }
        return null;
    }

    /** The Gmail labels of a message here: the other folders that hold it. */
    public String[] b(String uid) throws o {
        List<String> labels = new ArrayList<String>();
        File file = file(uid);
        if (file != null) {
            for (Path link : links(file.toPath())) {
                if (link.toString().endsWith(".eml")) {
                    labels.add(mailbox.toPath().relativize(link.getParent()).toString()
                            .replace(File.separatorChar, '/'));
                }
            }
        }
        return labels.toArray(new String[labels.size()]);
    }

    /**
     * Adds or removes a Gmail label on messages of this folder: adding links each into the label's folder (made if
     * missing); removing unlinks it there, or marks it deleted when the label is this folder's own.
     */
    public void a(n[] messages, String label, boolean add) throws o {
        File target = new File(mailbox, label);
        for (n message : messages) {
            File file = file(message.a());
            if (file == null) {
                continue;
            }
            if (label.equalsIgnoreCase(name)) {
                if (!add) {
                    markDeleted(file);
                }
                continue;
            }
            File held = find(file, target);
            if (add && held == null) {
                target.mkdirs();
                link(file, target);
            } else if (!add && held != null) {
                held.delete();
            }
        }
    }

    /**
     * Deletes messages: copies them to the trash folder (made if missing) unless it is null or this folder, then
     * marks them deleted here. UIDs that are not here are passed over.
     */
    public void a(n[] messages, String trashFolderName) throws o {
        if (trashFolderName != null && !trashFolderName.equals(name)) {
            File trash = new File(mailbox, trashFolderName);
            if (!trash.isDirectory() && !trash.mkdirs()) {
                throw new o("Folder " + trashFolderName + " does not exist and could not be created for deleting from "
                        + name);
            }
            for (n message : messages) {
                File file = file(message.a());
                if (file != null && find(file, trash) == null) {
                    link(file, trash);
                }
            }
        }
        for (n message : messages) {
            File file = file(message.a());
            if (file != null) {
                markDeleted(file);
            }
        }
    }

    /**
     * Appends messages: each is stored under a new UID, which is set on it; the listener gets that UID and the
     * Message-ID.
     */
    public void a(long startTime, n[] messages, com.fsck.k9.a.a_2 listener) throws o {
        for (int i = 0; i < messages.length; i++) {
            // UIDs are handed out here from 1 upward by the folder's counter; for K-9's IMAP
            // folder the server assigns them.
            String uid = nextUid(dir);
            try (OutputStream out = new FileOutputStream(new File(dir, uid + ".eml"))) {
                messages[i].writeTo(out);
            } catch (IOException | MessagingException ex) {
                throw new o("Append to " + name + " failed: " + ex);
            }
            messages[i].a(uid);
            if (listener != null) {
                listener.messageFinished(uid, messages[i].f(), i, messages.length, startTime);
            }
        }
    }

    /** The messages here not marked deleted, by UID, holding only their UID. */
    public n[] a(b_2 listener) throws o {
        List<File> files = files(".eml");
        n[] messages = new n[files.size()];
        for (int i = 0; i < messages.length; i++) {
            String fileName = files.get(i).getName();
            messages[i] = new com.fsck.k9.c.c.l();
            messages[i].a(fileName.substring(0, fileName.indexOf('.')));
            if (listener != null) {
                listener.messageStarted(messages[i].a(), i, messages.length);
                listener.messageFinished(messages[i], i, messages.length);
            }
        }
        if (listener != null) {
            listener.messagesFinished(messages.length);
        }
        return messages;
    }

    /**
     * Fetches into the given messages (by UID; missing ones are passed over): the headers, and with BODY the whole
     * message. A message longer than the system property {@code k9.mailbox.maxFetchBytes} gets its headers only
     * and is reported to the listener by subject instead of as finished.
     */
    public void a(n[] messages, g profile, b_2 listener) throws o {
        long limit = Long.getLong("k9.mailbox.maxFetchBytes", Long.MAX_VALUE);
        for (int i = 0; i < messages.length; i++) {
            n message = messages[i];
            File file = file(message.a());
            if (file == null) {
                continue;
            }
            if (listener != null) {
                listener.messageStarted(message.a(), i, messages.length);
            }
            try {
                if (profile.contains(h.BODY) && file.length() <= limit) {
                    // the body stays in a file of the fetch directory, read as it is used
                    File kept = File.createTempFile("fetch", ".eml", com.fsck.k9.c.c.a_2.directory());
                    kept.deleteOnExit();
                    Files.copy(file.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    message.load(new SharedFileInputStream(kept), true);
                } else {
                    try (InputStream in = new FileInputStream(file)) {
                        message.load(in, false);
                    }
                    if (profile.contains(h.BODY)) {
                        if (listener != null) {
                            listener.messagefilteredByLarge(message.getSubject());
                        }
                        continue;
                    }
                }
            } catch (IOException | MessagingException ex) {
                throw new o("Message " + file + " unreadable: " + ex);
            }
            if (listener != null) {
                listener.messageFinished(message, i, messages.length);
            }
        }
        if (listener != null) {
            listener.messagesFinished(messages.length);
        }
    }

    /** The folder's message files with the given suffix, by UID. */
    private List<File> files(String suffix) {
        File[] files = dir.listFiles((d, fileName) -> fileName.endsWith(suffix));
        if (files == null) {
            return new ArrayList<File>();
        }
        Arrays.sort(files, Comparator.comparingLong(f -> Long.parseLong(f.getName().substring(0,
                f.getName().indexOf('.')))));
        return Arrays.asList(files);
    }

    private File file(String uid) {
        if (uid == null) {
            return null;
        }
        File file = new File(dir, uid + ".eml");
        if (!file.isFile()) {
            file = new File(dir, uid + ".del");
        }
        return file.isFile() ? file : null;
    }

    private static void markDeleted(File file) {
        if (file.getName().endsWith(".eml")) {
            String fileName = file.getName();
            file.renameTo(new File(file.getParentFile(), fileName.substring(0, fileName.length() - 4) + ".del"));
        }
    }

    /** The other message files of the mailbox that are the same file as the given one. */
    private List<Path> links(Path message) throws o {
        try (Stream<Path> paths = Files.walk(mailbox.toPath())) {
            return paths.filter(p -> (p.toString().endsWith(".eml") || p.toString().endsWith(".del"))
                    && !p.equals(message) && same(p, message)).collect(Collectors.toList());
        } catch (IOException ex) {
            throw new o("Mailbox unreadable: " + ex);
        }
    }

    /** The message file in the folder that is the same file as the given one, or null. */
    private static File find(File message, File folder) {
        File[] files = folder.listFiles((d, fileName) -> fileName.endsWith(".eml") || fileName.endsWith(".del"));
        for (File file : files == null ? new File[0] : files) {
            if (same(file.toPath(), message.toPath())) {
                return file;
            }
        }
        return null;
    }

    private static boolean same(Path a, Path b) {
        try {
            return Files.isSameFile(a, b);
        } catch (IOException ex) {
            return false;
        }
    }

    /** Puts the message into the folder under a new UID: a link to the same file, or a copy where links fail. */
    private static void link(File message, File folder) throws o {
        Path target = new File(folder, nextUid(folder) + ".eml").toPath();
        try {
            try {
                // Where the link fails, the copy is a separate file. The label lookup, label
                // removal and the trash expunge then no longer see it as the same message, unlike
                // a Gmail label, which always names one message.
                Files.createLink(target, message.toPath());
            } catch (UnsupportedOperationException | IOException ex) {
                Files.copy(message.toPath(), target);
            }
        } catch (IOException ex) {
            throw new o("Copy to " + folder + " failed: " + ex);
        }
    }

    private static synchronized String nextUid(File folder) throws o {
        File counter = new File(folder, ".uidnext");
        try {
            long uid = counter.isFile()
                    ? Long.parseLong(new String(Files.readAllBytes(counter.toPath()), StandardCharsets.US_ASCII).trim())
                    : 1;
            Files.write(counter.toPath(), String.valueOf(uid + 1).getBytes(StandardCharsets.US_ASCII));
            return String.valueOf(uid);
        } catch (IOException | NumberFormatException ex) {
            throw new o("No UID for " + folder + ": " + ex);
        }
    }

    private static InternetHeaders header(File file) throws o {
        try (InputStream in = new FileInputStream(file)) {
            return new InternetHeaders(in);
        } catch (IOException | MessagingException ex) {
            throw new o("Message " + file + " unreadable: " + ex);
        }
    }
}
