/*
 * Takes over HTTP redirects during a file download. On a 301 or 302 response with a non-empty
 * Location header, it starts a fresh download of that location into the same file through the
 * owning HttpUtility, and then tells the client not to follow the redirect itself. The new request
 * carries the authorization header only when the Location is an http or https URL whose host
 * matches the sync-server pattern.
 */
package org.quadarix.gnotes.util;

import android.text.TextUtils;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Handler for download responses that issue redirect requests.
 */
final class DownloadRedirectHandler implements RedirectHandler {
    /**
     * The utility whose download method fetches the redirect target; file is the destination
     * shared by the original request and the redirected one.
     */
    final HttpUtility owner;
    final File file;

    DownloadRedirectHandler(HttpUtility owner, File file) {
        this.owner = owner;
        this.file = file;
    }

    public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
        boolean altSourceRecommended = false;
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode == HttpStatus.SC_MOVED_PERMANENTLY
                || statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
            Header header = response.getLastHeader("Location");
            if (header != null) {
                if (!TextUtils.isEmpty(header.getValue())) {
                    // The isSyncServer result becomes the authenticated flag, so the token goes to
                    // a redirect target only if its host passes that check. The nested download
                    // runs synchronously before this method returns.
                    altSourceRecommended = isSyncServer(header.getValue());
                    owner.download(header.getValue(), file, altSourceRecommended);
                }
            }
        }
        // the redirect is followed by the download above, not by the client
        return false;
    }

    /**
     * The client consults this only when isRedirectRequested returns true, which never happens
     * here.
     */
    public URI getLocationURI(HttpResponse response, HttpContext context) {
        return null;
    }

    /**
     * Accepts only absolute http or https URLs whose whole host is one word-character label
     * followed by one of the two listed domains. A deeper subdomain or the bare domain fails, and
     * a malformed URI, or one lacking a scheme or host, returns false.
     */
    private static boolean isSyncServer(String location) {
        try {
            URI uri = new URI(location);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (scheme == null || host == null) {
                return false;
            }
            if (!"http".equals(scheme) && !"https".equals(scheme)) {
                return false;
            }
            return host.matches("\\w+\\.(alpha-sync\\.example|beta-sync\\.example)");
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
