/*
 * Describes an OAuth identity provider for Gmail access by storing Android resource IDs and
 * resolving them into endpoints, client id and redirect URI on demand. readConfiguration loads the
 * values once per instance, and each getter throws IllegalStateException until it has run.
 * retrieveConfig then yields an AppAuth service configuration, fetched from a discovery URL or
 * built from explicit endpoints. The shared GOOGLE_LOGIN instance is reached through
 * getGMailApiProvider and getEnabledProviders, which both read its configuration before returning
 * it.
 */
package org.quadarix.gnotes.xoauth.gmail;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.openid.appauth.AuthorizationServiceConfiguration;

import org.quadarix.gnotes.R;

class IdentityProvider {

  /**
   * Set when readConfiguration finishes; later calls return early, so resource values are never
   * reloaded for the same instance.
   */
  private boolean mConfigurationRead = false;
  private boolean mEnabled;
  private Uri mDiscoveryEndpoint;
  private Uri mAuthEndpoint;
  private Uri mTokenEndpoint;
  private Uri mRegistrationEndpoint;
  private String mClientId;
  private Uri mRedirectUri;
  private String mScope;
  /**
   * Marks a resource ID that is not provided; the matching value becomes null after reading.
   */
  public static final int NOT_SPECIFIED = -1;
  private final int mEnabledRes;
  private final int mDiscoveryEndpointRes;
  private final int mAuthEndpointRes;
  private final int mTokenEndpointRes;
  private final int mRegistrationEndpointRes;
  private final int mClientIdRes;
  private final int mRedirectUriRes;

  public final String name;

  /**
   * Space-separated scopes, stored as a plain string rather than read from resources.
   */
  private static final String SCOPE = "https://mail.google.com/ https://www.googleapis.com/auth/userinfo.email";
  /**
   * Gives a discovery URI, so the auth, token and registration endpoints stay NOT_SPECIFIED and
   * resolve to null; the constructor check passes because discovery is set.
   */
  public static final IdentityProvider GOOGLE_LOGIN = new IdentityProvider(
      "Google",
      R.bool.google_enabled,
      R.string.google_discovery_uri,
      NOT_SPECIFIED,
      NOT_SPECIFIED,
      NOT_SPECIFIED,
      R.string.google_client_id,
      R.string.google_gmail_api_redirect_uri,
      SCOPE);

  public static IdentityProvider getGMailApiProvider(Context context) {
    GOOGLE_LOGIN.readConfiguration(context);
    return GOOGLE_LOGIN;
  }

  /**
   * Declared after GOOGLE_LOGIN because static fields initialize in textual order; placed earlier,
   * the list would hold null.
   */
  public static final List<IdentityProvider> PROVIDERS =
      Arrays.asList(GOOGLE_LOGIN);

  /**
   * Reads each provider's configuration before calling isEnabled, which would otherwise throw; a
   * new list is built on each call.
   */
  public static List<IdentityProvider> getEnabledProviders(Context context) {
    List<IdentityProvider> enabledProviders = new ArrayList<>();
    for (IdentityProvider provider: PROVIDERS) {
      provider.readConfiguration(context);
      if (provider.isEnabled()) {
        enabledProviders.add(provider);
      }
    }
    return enabledProviders;
  }

  public Uri getDiscoveryEndpoint() {
    checkConfigurationRead();
    return mDiscoveryEndpoint;
  }

  public Uri getAuthEndpoint() {
    checkConfigurationRead();
    return mAuthEndpoint;
  }

  public Uri getTokenEndpoint() {
    checkConfigurationRead();
    return mTokenEndpoint;
  }

  public String getClientId() {
    checkConfigurationRead();
    return mClientId;
  }

  /**
   * Does not require configuration to be read; a value set before the first readConfiguration is
   * replaced by the resource value, or null when no client id resource is given.
   */
  public void setClientId(String clientId) {
    this.mClientId = clientId;
  }

  public Uri getRedirectUri() {
    checkConfigurationRead();
    return mRedirectUri;
  }

  public String getScope() {
    checkConfigurationRead();
    return mScope;
  }

  public boolean isEnabled() {
    checkConfigurationRead();
    return mEnabled;
  }

  /**
   * Throws only when discovery, auth and token endpoints are all NOT_SPECIFIED, and requires the
   * enabled and redirect URI resources. IDs are only stored here, so no Context is needed until
   * readConfiguration.
   */
  IdentityProvider(String name,
                   int enabledRes,
                   int discoveryEndpointRes,
                   int authEndpointRes,
                   int tokenEndpointRes,
                   int registrationEndpointRes,
                   int clientIdRes,
                   int redirectUriRes,
                   String scope) {
    if (!isSpecified(discoveryEndpointRes) &&
        !isSpecified(authEndpointRes) &&
        !isSpecified(tokenEndpointRes)) {
      throw new IllegalArgumentException(
          "the discovery endpoint or the auth and token endpoints must be specified");
    }

    this.name = name;
    this.mEnabledRes = checkSpecified(enabledRes, "enabledRes");
    this.mDiscoveryEndpointRes = discoveryEndpointRes;
    this.mAuthEndpointRes = authEndpointRes;
    this.mTokenEndpointRes = tokenEndpointRes;
    this.mRegistrationEndpointRes = registrationEndpointRes;
    this.mClientIdRes = clientIdRes;
    this.mRedirectUriRes = checkSpecified(redirectUriRes, "redirectUriRes");
    this.mScope = scope;
  }

  /**
   * The first call wins, so a different Context passed later has no effect. The redirect URI is
   * parsed unconditionally because the constructor requires it.
   */
  public void readConfiguration(Context context) {
    if (mConfigurationRead) {
      return;
    }
    Resources resources = context.getResources();
    mEnabled = resources.getBoolean(mEnabledRes);
    mDiscoveryEndpoint = isSpecified(mDiscoveryEndpointRes)
        ? getUriResource(resources, mDiscoveryEndpointRes, "discoveryEndpointRes")
        : null;
    mAuthEndpoint = isSpecified(mAuthEndpointRes)
        ? getUriResource(resources, mAuthEndpointRes, "authEndpointRes")
        : null;
    mTokenEndpoint = isSpecified(mTokenEndpointRes)
        ? getUriResource(resources, mTokenEndpointRes, "tokenEndpointRes")
        : null;
    mRegistrationEndpoint = isSpecified(mRegistrationEndpointRes)
        ? getUriResource(resources, mRegistrationEndpointRes, "registrationEndpointRes")
        : null;
    mClientId = isSpecified(mClientIdRes) ? resources.getString(mClientIdRes) : null;
    mRedirectUri = getUriResource(resources, mRedirectUriRes, "mRedirectUriRes");
    mConfigurationRead = true;
  }

  private void checkConfigurationRead() {
    if (!mConfigurationRead) {
      throw new IllegalStateException("Configuration not read");
    }
  }

  /**
   * With a discovery endpoint, AppAuth fetches the configuration from that URL and calls back
   * later; otherwise the callback runs at once with the resource endpoints and a null exception.
   */
  public void retrieveConfig(Context context,
      AuthorizationServiceConfiguration.RetrieveConfigurationCallback callback) {
    readConfiguration(context);
    if (getDiscoveryEndpoint() != null) {
      AuthorizationServiceConfiguration.fetchFromUrl(mDiscoveryEndpoint, callback);
    } else {
      AuthorizationServiceConfiguration config = new AuthorizationServiceConfiguration(
          mAuthEndpoint,
          mTokenEndpoint,
          mRegistrationEndpoint);
      callback.onFetchConfigurationCompleted(config, null);
    }
  }

  private static boolean isSpecified(int resIf) {
    return resIf != NOT_SPECIFIED;
  }

  private static int checkSpecified(int resId, String resName) {
    if (resId == NOT_SPECIFIED) {
      throw new IllegalArgumentException(resName + " must be specified");
    }
    return resId;
  }

  private static Uri getUriResource(
      Resources res,
      int resId,
      String resName) {
    return Uri.parse(res.getString(resId));
  }
}
