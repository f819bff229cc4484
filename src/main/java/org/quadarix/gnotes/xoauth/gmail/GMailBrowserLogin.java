/*
 * Signs in to GMail in the browser through the AppAuth library. login creates the
 * AuthorizationService and fetches the provider's endpoint configuration. It then either registers
 * a client ID dynamically or goes straight to an authorization request shown in a Custom Tab,
 * whose result comes back to the same activity class as a new intent carrying the serialized
 * AuthState. parseDataFromNewIntent rebuilds that state, exchanges the code for tokens, loads the
 * GMail profile in the background, and reports through Callback, saving the result for the account
 * when the profile is valid. mAuthService is created only in login and is used by the token
 * exchange and dispose, so login must run first on the same instance.
 */
package org.quadarix.gnotes.xoauth.gmail;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.AuthorizationServiceDiscovery;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.RegistrationRequest;
import net.openid.appauth.RegistrationResponse;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.sync.client.HttpSyncClient;
import org.quadarix.gnotes.async.SimpleAsyncTask;
import org.quadarix.gnotes.xoauth.AuthResult;
import org.quadarix.gnotes.xoauth.model.GMailProfile;
import org.json.JSONException;

public class GMailBrowserLogin extends GMailLogin {
	/** The logger tag. */
	static final String TAG = GMailBrowserLogin.class.getSimpleName();

	/**
	 * Shared by the registration, authorization and token requests, and released in dispose.
	 */
	private AuthorizationService mAuthService;

	/**
	 * During a successful exchange, onAuthStart is called before the token request and
	 * onAuthCompleted after the profile check. onAuthFailed is called when the authorization,
	 * token or profile step yields nothing usable.
	 */
	public interface Callback {
		public void onAuthStart();

		public void onAuthCompleted(AuthResult result);

		public void onAuthFailed();
	};

	@Override
	public void login(Activity activity) {
		mAuthService = new AuthorizationService(activity);
		startGetProgress(IdentityProvider.getGMailApiProvider(activity),
				activity);
	}

	@Override
	public boolean parseIntentResult(Activity activity, int requestCode,
			int resultCode, Intent intent) {
		// This flow returns through a new intent rather than an activity result, so it never
		// consumes one here.
		return false;
	}

	@Override
	public void refreshAccessToken(User user, Activity activity) {
		// do nothing
	}

	@Override
	public void dispose() {
		mAuthService.dispose();
	}

	// key for AuthState for saving to the bundle/serialized JSON object
	private static final String KEY_AUTH_STATE = "authState";

	// extra for AuthState as a serialized JSON object
	private static final String EXTRA_AUTH_STATE = "authState";

	// extra for the service discovery document as a serialized JSON object
	private static final String EXTRA_AUTH_SERVICE_DISCOVERY = "authServiceDiscovery";

	/**
	 * A non-empty, parseable AuthState stored under KEY_AUTH_STATE in savedInstanceState is
	 * restored, and in that case the intent is not processed and no callback fires. Otherwise the
	 * state comes from the intent extras, and the authorization response or error in the intent
	 * decides between starting the token exchange and reporting failure.
	 */
	@Override
	public void parseDataFromNewIntent(Bundle savedInstanceState,
			Intent intent, Callback callback) {
		AuthState mAuthState = null;
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(KEY_AUTH_STATE)) {
				String jsonString = savedInstanceState.getString(KEY_AUTH_STATE);
				if (!TextUtils.isEmpty(jsonString)) {
					try {
						mAuthState = AuthState.jsonDeserialize(jsonString);
					} catch (JSONException jsonException) {
						AppLog.debug(TAG,
								"Malformed authorization JSON saved",
								jsonException);
					}
				}
			}
		}

		if (mAuthState == null) {

			// This throws IllegalArgumentException when the extra is absent or malformed, so the
			// intent must be the one built by createPostAuthorizationIntent.
			mAuthState = getAuthStateFromIntent(intent);

			AuthorizationResponse response = AuthorizationResponse
					.fromIntent(intent);
			AuthorizationException ex = AuthorizationException.fromIntent(intent);
			// update records whichever of the response or the exception is present, so the state
			// reflects this authorization attempt before any branch below.
			mAuthState.update(response, ex);
			if (response != null) {
				AppLog.debug(TAG, "Received AuthorizationResponse.");

				if (callback != null)
					callback.onAuthStart();
				exchangeAuthorizationCode(response, mAuthState, callback);
			} else {
				AppLog.error(TAG, "Authorization failed: " + ex);
				if (callback != null)
					callback.onAuthFailed();
			}
		}
	}

	/**
	 * Builds the client authentication from the AuthState, sends the token request, and on a
	 * response updates the state and fetches the profile with the new access token. If the
	 * authentication method is unsupported, it only logs and returns before any request is sent.
	 */
	private void performTokenRequest(TokenRequest request,
			final AuthState authState, final Callback callback) {
		ClientAuthentication clientAuthentication;
		try {
			clientAuthentication = authState.getClientAuthentication();
		} catch (ClientAuthentication.UnsupportedAuthenticationMethod ex) {
			AppLog.warn(
					TAG,
					"Token request cannot be made, client authentication for the token "
							+ "endpoint could not be constructed (%s)", ex);
			return;
		}
		mAuthService.performTokenRequest(request, clientAuthentication,
				new AuthorizationService.TokenResponseCallback() {
					@Override
					public void onTokenRequestCompleted(
							final TokenResponse response, AuthorizationException ex) {
						AppLog.debug(TAG, "Token request complete");
						// A null response means the exchange failed, so the state is left
						// unchanged and the profile step is skipped.
						if (response == null) {
							AppLog.logEmailSyncError("#performTokenRequest failed tokenResponse is null!!!");
							if (callback != null) {
								callback.onAuthFailed();
							}
							return;
						}

						authState.update(response, ex);

						// The profile HTTP call runs in doInBackground, and its result is handled
						// in onPostExecute.
						new SimpleAsyncTask<GMailProfile>() {

							@Override
							protected GMailProfile doInBackground() {
								HttpSyncClient httpSyncClient = new HttpSyncClient();
								GMailProfile gMailProfile = httpSyncClient
										.getGMailProfile(response.accessToken);
								AppLog.logEmailSyncError("GMailProfile :"
										+ gMailProfile);
								return gMailProfile;
							}

							@Override
							protected void onPostExecute(GMailProfile profile) {
								if (callback != null) {
									// A null or invalid profile fails the whole sign-in even
									// though tokens were issued. On success the result combines
									// both tokens from the token response with the email and
									// picture from the profile.
									if (profile != null && profile.isValid()) {
										AuthResult authResult = new AuthResult();
										authResult.setAccessToken(response.accessToken);
										authResult.setRefreshToken(response.refreshToken);
										authResult.setEmail(profile.getEmail());
										authResult.setAvatarUrl(profile.getPicture());
										authResult.setLoginType(5);
										// saveAuthInfoToUser stores the result only when
										// AuthResult.isValid() holds, and its return value is not
										// checked before onAuthCompleted.
										saveAuthInfoToUser(authResult);
										callback.onAuthCompleted(authResult);
									} else {
										callback.onAuthFailed();
									}
								}
							}

						}.execute();
					}

				});
	}

	/**
	 * Exchanges a code for the access and refresh tokens, and updates the
	 * {@link AuthState} based on the result of the access token request.
	 */
	private void exchangeAuthorizationCode(AuthorizationResponse response,
			AuthState authState, Callback callback) {
		performTokenRequest(response.createTokenExchangeRequest(), authState,
				callback);
	}

	/**
	 * A missing extra and a malformed one both end in the same IllegalArgumentException message,
	 * and the JSON error is only logged at debug level.
	 */
	private static AuthState getAuthStateFromIntent(Intent workIntent) {
		if (workIntent.hasExtra(EXTRA_AUTH_STATE)) {
			try {
				return AuthState.jsonDeserialize(workIntent
						.getStringExtra(EXTRA_AUTH_STATE));
			} catch (JSONException e) {
				AppLog.debug(TAG, "Malformed AuthState JSON saved", e);
				throw new IllegalArgumentException(
						"The AuthState instance is missing in the intent.");
			}
		}
		throw new IllegalArgumentException(
				"The AuthState instance is missing in the intent.");
	}

	// retrieve endpoint metadata for the identity provider
	private void startGetProgress(final IdentityProvider provider,
			final Activity activity) {
		// When the configuration fetch fails, or returns a null configuration, the code only logs,
		// and no request is made.
		provider.retrieveConfig(
				activity,
				new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
					@Override
					public void onFetchConfigurationCompleted(
							AuthorizationServiceConfiguration serviceConfig,
							AuthorizationException ex) {
						if (ex != null) {
							AppLog.warn(TAG,
									"Failed to retrieve configuration for "
											+ provider.name, ex);
						} else {
							if (serviceConfig == null) {
								AppLog.error(
										TAG,
										"Failed to retrieve configuration for"
												+ provider.name
												+ ", serviceConfiguration is null!");
							} else {
								AppLog.debug(TAG,
										"configuration retrieved for "
												+ provider.name
												+ ", proceeding");
								// A null client ID triggers dynamic registration, which then calls
								// makeAuthRequest itself with the registered ID.
								if (provider.getClientId() == null) {
									// dynamically register for a client ID
									makeRegistrationRequest(serviceConfig,
											provider, activity);
								} else {
									// use a pre-populated client ID
									makeAuthRequest(serviceConfig, provider,
											new AuthState(), activity);
								}
							}
						}
					}
				});
	}

	/**
	 * Builds a "code" response-type request with the provider's client ID, redirect URI and scope.
	 * access_type=offline asks Google to also issue a refresh token. The prompt values force both
	 * account selection and the consent screen on every sign-in.
	 */
	final void makeAuthRequest(
			AuthorizationServiceConfiguration serviceConfig,
			IdentityProvider provider, AuthState authState, Activity activity) {
		Map<String, String> map = new HashMap<String, String>();
		// add additional request params
		map.put("access_type", "offline");

		AuthorizationRequest authRequest = new AuthorizationRequest.Builder(
				serviceConfig, provider.getClientId(),
				"code",
				provider.getRedirectUri()).setScope(provider.getScope())
				.setPromptValues("select_account", "consent")
				.setAdditionalParameters(map).setLoginHint(null).build();

		AppLog.debug(TAG,
				"Making auth request to " + serviceConfig.authorizationEndpoint);
		// The request opens in a Custom Tab with the app's light primary color as the toolbar, and
		// its outcome is delivered through the PendingIntent built below.
		mAuthService
				.performAuthorizationRequest(
						authRequest,
						createPostAuthorizationIntent(activity, authRequest,
								serviceConfig.discoveryDoc, authState),
						mAuthService
								.createCustomTabsIntentBuilder()
								.setToolbarColor(
										activity.getResources().getColor(
												R.color.colorPrimary_light))
								.build());
	}

	/**
	 * Targets the calling activity's own class and carries the serialized AuthState, which is how
	 * parseDataFromNewIntent gets it back. CLEAR_TOP with SINGLE_TOP makes an existing instance of
	 * that activity receive the result as a new intent. The request's hash code is used as the
	 * request code, so each request gets its own PendingIntent.
	 */
	private static PendingIntent createPostAuthorizationIntent(
			Activity activity, AuthorizationRequest request,
			AuthorizationServiceDiscovery discoveryDoc, AuthState authState) {

		Intent intent = new Intent(activity, activity.getClass());
		intent.putExtra(EXTRA_AUTH_STATE, authState.jsonSerialize().toString());

		if (discoveryDoc != null)
			intent.putExtra(EXTRA_AUTH_SERVICE_DISCOVERY,
					discoveryDoc.docJson.toString());

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		int flags = 0;
		return PendingIntent.getActivity(activity, request.hashCode(), intent,
				flags);
	}

	/**
	 * Registers the redirect URI with the client_secret_basic method. On success it stores the new
	 * client ID on the provider and continues with an AuthState built from the registration
	 * response, so the token request can later authenticate with that client.
	 */
	final void makeRegistrationRequest(
			AuthorizationServiceConfiguration serviceConfig,
			final IdentityProvider provider, final Activity activity) {
		RegistrationRequest request = new RegistrationRequest.Builder(
				serviceConfig, Arrays.asList(provider.getRedirectUri()))
				.setTokenEndpointAuthenticationMethod(
						"client_secret_basic").build();
		AppLog.logEmailSyncError("Making registration request to "
				+ serviceConfig.registrationEndpoint);
		mAuthService.performRegistrationRequest(request,
				new AuthorizationService.RegistrationResponseCallback() {
					@Override
					public void onRegistrationRequestCompleted(
							RegistrationResponse response,
							AuthorizationException ex) {
						AppLog.debug(TAG, "Registration request complete");
						// A null registration response is not acted on, so the sign-in stops here.
						if (response != null) {
							provider.setClientId(response.clientId);
							AppLog.debug(TAG,
									"Registration request complete successfully");

							makeAuthRequest(response.request.configuration,
									provider, new AuthState(response), activity);
						}
					}
				});
	}

}
