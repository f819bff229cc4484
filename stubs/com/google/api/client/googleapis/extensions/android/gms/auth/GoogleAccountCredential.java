// Stand-in for google-api-client-android's GoogleAccountCredential (it needs play-services-auth, not served here).
// The account and its OAuth token come from Android's AccountManager (the accounts a run has set up there) instead
// of Play services; each request is sent with that token.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.util.BackOff;

import java.io.IOException;

public class GoogleAccountCredential implements HttpRequestInitializer {
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private final Context context;
    private final String scope;
    private Account selectedAccount;
    private BackOff backOff;

    public GoogleAccountCredential(Context context, String scope) {
        this.context = context;
        this.scope = scope;
    }

    public GoogleAccountCredential setBackOff(BackOff backOff) {
        this.backOff = backOff;
        return this;
    }

    public final String getSelectedAccountName() {
        return selectedAccount == null ? null : selectedAccount.name;
    }

    /** Selects the device's Google account of that name; none if the device has no such account. */
    public final GoogleAccountCredential setSelectedAccountName(String accountName) {
        selectedAccount = null;
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                selectedAccount = account;
            }
        }
        return this;
    }

    public final Intent newChooseAccountIntent() {
        return AccountManager.newChooseAccountIntent(selectedAccount, null,
                new String[]{GOOGLE_ACCOUNT_TYPE}, null, null, null, null);
    }

    @Override
    public void initialize(HttpRequest request) {
        // The stub installs only this interceptor, unlike the library's credential, which also
        // handles a 401 response by clearing the cached token and retrying.
        request.setInterceptor(new HttpExecuteInterceptor() {
            @Override
            public void intercept(HttpRequest request) throws IOException {
                request.getHeaders().setAuthorization("Bearer " + getToken());
            }
        });
    }

    private String getToken() throws IOException {
        if (selectedAccount == null) {
            throw new IOException("No Google account selected");
        }
        try {
            // With notifyAuthFailure true, AccountManager posts a notification and returns null
            // when the user must consent, which ends in the IOException below, unlike the library,
            // which throws UserRecoverableAuthIOException.
            String token = AccountManager.get(context).blockingGetAuthToken(selectedAccount, scope, true);
            if (token == null) {
                throw new IOException("No token for " + selectedAccount.name);
            }
            return token;
        } catch (android.accounts.OperationCanceledException | android.accounts.AuthenticatorException e) {
            throw new IOException(e);
        }
    }
}
