// Stand-in for the Google OAuth 2.0 API that the app's patched scribe carried (scribe 1.3.7, the last release, has
// none). Google's endpoints sit under the system property "google.accounts.url" (default https://accounts.google.com),
// so a run can point them at a local sign-in stand-in.
package org.scribe.builder.api;

import org.scribe.extractors.AccessTokenExtractor;
import org.scribe.extractors.JsonTokenExtractor;
import org.scribe.model.OAuthConfig;
import org.scribe.model.Verb;
import org.scribe.oauth.GoogleOAuth20ServiceImpl;
import org.scribe.oauth.OAuthService;
import org.scribe.utils.OAuthEncoder;

public class GoogleApi20 extends DefaultApi20 {
    private static String accountsUrl() {
        return System.getProperty("google.accounts.url", "https://accounts.google.com");
    }

    @Override
    public String getAccessTokenEndpoint() {
        return accountsUrl() + "/o/oauth2/token";
    }

    @Override
    public Verb getAccessTokenVerb() {
        return Verb.POST;
    }

    @Override
    public AccessTokenExtractor getAccessTokenExtractor() {
        return new JsonTokenExtractor();
    }

    /** access_type=offline: the token response then holds a refresh token too. */
    @Override
    public String getAuthorizationUrl(OAuthConfig config) {
        return accountsUrl() + "/o/oauth2/auth?response_type=code"
                + "&client_id=" + OAuthEncoder.encode(config.getApiKey())
                + "&redirect_uri=" + OAuthEncoder.encode(config.getCallback())
                + "&scope=" + OAuthEncoder.encode(config.getScope())
                + "&access_type=offline";
    }

    @Override
    public OAuthService createService(OAuthConfig config) {
        return new GoogleOAuth20ServiceImpl(this, config);
    }
}
