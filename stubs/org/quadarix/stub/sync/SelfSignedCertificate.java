/*
 * Stand-in for the public TLS certificate of the notes sync server (api., file. and file-upload.
 * hosts of the account's domain): a key pair and a self-signed X.509 certificate made at start with
 * the JDK's own classes, and the trust a client on this JVM needs to accept it.
 */
package org.quadarix.stub.sync;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class SelfSignedCertificate {

    private static final char[] PASSWORD = "changeit".toCharArray();
    // DER of the OIDs ecdsa-with-SHA256, commonName and subjectAltName
    private static final byte[] ECDSA_SHA256 =
            {0x06, 0x08, 0x2A, (byte) 0x86, 0x48, (byte) 0xCE, 0x3D, 0x04, 0x03, 0x02};
    private static final byte[] COMMON_NAME = {0x06, 0x03, 0x55, 0x04, 0x03};
    private static final byte[] SUBJECT_ALT_NAME = {0x06, 0x03, 0x55, 0x1D, 0x11};

    private final KeyPair keyPair;
    public final X509Certificate certificate;

    /** A certificate for the host names (and 127.0.0.1), valid from yesterday for ten years. */
    public SelfSignedCertificate(String... hostNames) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        keyPair = generator.generateKeyPair();

        ByteArrayOutputStream names = new ByteArrayOutputStream();
        for (String host : hostNames) {
            names.write(der(0x82, host.getBytes(StandardCharsets.US_ASCII)));
        }
        names.write(der(0x87, new byte[]{127, 0, 0, 1}));
        byte[] name = der(0x30, der(0x31, der(0x30, COMMON_NAME,
                der(0x0C, hostNames[0].getBytes(StandardCharsets.UTF_8)))));
        long now = System.currentTimeMillis();
        byte[] tbs = der(0x30,
                der(0xA0, der(0x02, new byte[]{2})),
                der(0x02, new BigInteger(63, new SecureRandom()).add(BigInteger.ONE).toByteArray()),
                der(0x30, ECDSA_SHA256),
                name,
                der(0x30, utcTime(now - 86_400_000L), utcTime(now + 3650L * 86_400_000L)),
                name,
                keyPair.getPublic().getEncoded(),
                der(0xA3, der(0x30, der(0x30, SUBJECT_ALT_NAME,
                        der(0x04, der(0x30, names.toByteArray()))))));
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(keyPair.getPrivate());
        signer.update(tbs);
        byte[] signature = signer.sign();
        byte[] bits = new byte[signature.length + 1];
        System.arraycopy(signature, 0, bits, 1, signature.length);
        byte[] encoded = der(0x30, tbs, der(0x30, ECDSA_SHA256), der(0x03, bits));
        certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(encoded));
    }

    /**
     * The server side: a TLS context that presents this certificate. Both sides take the first
     * provider that offers TLS: under Robolectric that is Conscrypt, which it puts first (the JDK's
     * own TLS then fails to start, as Conscrypt's EC parameters reject some of its curves).
     */
    public SSLContext serverContext() throws GeneralSecurityException, IOException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("server", keyPair.getPrivate(), PASSWORD, new Certificate[]{certificate});
        KeyManagerFactory keys =
                KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /**
     * Makes every client on this JVM trust the certificate besides the JDK's own CAs: writes both
     * into a trust store file named by javax.net.ssl.trustStore (read by contexts built with
     * default trust, as Apache HttpClient's SSLSocketFactory builds them), and sets the default
     * SSLContext and HttpsURLConnection's default socket factory (used by android-all's
     * SSLSocketFactory and by HttpsURLConnection itself). Returns the trust store file.
     */
    File trustInThisJvm() throws Exception {
        KeyStore trust = KeyStore.getInstance(
                new File(System.getProperty("java.home"), "lib/security/cacerts"), (char[]) null);
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        for (String alias : Collections.list(trust.aliases())) {
            if (trust.isCertificateEntry(alias)) {
                store.setCertificateEntry(alias, trust.getCertificate(alias));
            }
        }
        store.setCertificateEntry("notes-sync-stand-in", certificate);
        File file = File.createTempFile("notes-sync-trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory trusted =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trusted.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trusted.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return file;
    }

    private static byte[] utcTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return der(0x17, format.format(new Date(millis)).getBytes(StandardCharsets.US_ASCII));
    }

    /** One DER element: tag, definite length, then the parts in order. */
    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            content.writeBytes(part);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int length = content.size();
        if (length < 0x80) {
            out.write(length);
        } else {
            byte[] size = BigInteger.valueOf(length).toByteArray();
            int skip = size[0] == 0 ? 1 : 0;
            out.write(0x80 | (size.length - skip));
            out.write(size, skip, size.length - skip);
        }
        out.writeBytes(content.toByteArray());
        return out.toByteArray();
    }
}
