// Stand-in for the Google OAuth 2.0 service that the app's patched scribe carried (scribe 1.3.7 has none): posts
// the code or refresh-token grant to GoogleApi20's token endpoint, as Google's token endpoint wants them.
package org.scribe.oauth;

import org.scribe.builder.api.DefaultApi20;
import org.scribe.model.OAuthConfig;
import org.scribe.model.OAuthConstants;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Token;
import org.scribe.model.Verifier;

public class GoogleOAuth20ServiceImpl extends OAuth20ServiceImpl {
    private final DefaultApi20 api;
    private final OAuthConfig config;

    public GoogleOAuth20ServiceImpl(DefaultApi20 api, OAuthConfig config) {
        super(api, config);
        this.api = api;
        this.config = config;
    }

    @Override
    public Token getAccessToken(Token requestToken, Verifier verifier) {
        OAuthRequest request = tokenRequest("authorization_code");
        request.addBodyParameter(OAuthConstants.CODE, verifier.getValue());
        request.addBodyParameter(OAuthConstants.REDIRECT_URI, config.getCallback());
        return api.getAccessTokenExtractor().extract(request.send().getBody());
    }

    /** A new access token for the refresh token (held in the given token's token field). */
    public Token refreshAccessToken(Token refreshToken) {
        OAuthRequest request = tokenRequest("refresh_token");
        request.addBodyParameter("refresh_token", refreshToken.getToken());
        return api.getAccessTokenExtractor().extract(request.send().getBody());
    }

    private OAuthRequest tokenRequest(String grantType) {
        OAuthRequest request = new OAuthRequest(api.getAccessTokenVerb(), api.getAccessTokenEndpoint());
        request.addBodyParameter(OAuthConstants.CLIENT_ID, config.getApiKey());
        request.addBodyParameter(OAuthConstants.CLIENT_SECRET, config.getApiSecret());
        request.addBodyParameter("grant_type", grantType);
        return request;
    }
}
