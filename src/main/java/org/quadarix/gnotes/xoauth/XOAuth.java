package org.quadarix.gnotes.xoauth;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.account.AccountManager2;
import org.scribe.model.Token;

public class XOAuth {

	public static final String API_KEY        = "YOUR_CLIENT_ID.apps.googleusercontent.com";
    public static final String API_SECRET     = "";
    public static final String PROTECTED_RESOURCE_URL   = "https://www.googleapis.com/oauth2/v1/userinfo?alt=json";
	public final static Token EMPTY_TOKEN = null;
	public static final String SCOPE="https://mail.google.com/ https://www.googleapis.com/auth/userinfo.email";
	public static final String OAUTH_CALLBACK_URI    = "https://localhost";

    public static class PrefsKey {

		public static final String SERVER_ADDRESS = "server_address";
		public static final String SERVER_AUTHENTICATION = "server_authentication";
		public static final String SERVER_PROTOCOL = "server_protocol";

	}

	private static String encode(String str) {
		if (str == null) {
			return null;
		}
		return URLEncoder.encode(str);
	}

	public static String getStoreUri() {
		final AccountManager2 account = GNotesApplication.getInstance().getAccount();
		if (account.isOAuthLogin()) {
			String serverProtocol = account.getServerProtocol();
			String encodedUsername = encode(account.getEmail());
			String token = encode(generateXOAuthString(account.getEmail(), account.getAccessToken()));
			String serverAddress = getServerAddress(encodedUsername);

			return String.format("imap%s://%s:%s@%s", serverProtocol,
					"XOAUTH:"+encodedUsername, token, serverAddress);
		} else {
			String serverProtocol = account.getServerProtocol();
			String encodedUsername = encode(account.getEmail());
			String encodedPassword = encode(account.getPassword());
			encodedPassword = encodedPassword.replace("+", "%20");
			String serverAddress = getServerAddress(encodedUsername);

			return String.format("imap%s://%s:%s@%s", serverProtocol, "PLAIN:"+encodedUsername,
					encodedPassword, serverAddress);
		}
	}

	private static String generateXOAuthString(String userName, String token) {

		final String part1 = "user=";
		final String part2 = "\u0001auth=Bearer ";
		final String part3 = "\u0001\u0001";
		StringBuilder sb = new StringBuilder();
		sb.append(part1);
		sb.append(userName);
		sb.append(part2);
		sb.append(token);
		sb.append(part3);
		String input = sb.toString();
		byte[] data = input.getBytes();

		return base64(data);
	}

	private static String base64(byte[] input) {
		try {
			return new String(Base64.encode(input, Base64.NO_WRAP), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static String getStoreUri(String username, String password) {

		String serverProtocol = "+ssl";
		String encodedUsername = encode(username);
		String encodedPassword = encode(password);
		encodedPassword = encodedPassword.replace("+", "%20");
		String serverAddress = getServerAddress(encodedUsername);

		return String.format("imap%s://%s:%s@%s", serverProtocol, "PLAIN:"+encodedUsername,
				encodedPassword, serverAddress);
	}

	public static String getServerAddress(String encodedUsername) {
		final String server;
		String username = encodedUsername.toLowerCase();
		if (username.endsWith("%40gmail.com")) {
			server = "imap.gmail.com:993";
		} else if (username.endsWith("%40163.com")) {
			server = "imap.163.com:993";
		} else if (username.endsWith("%40126.com")) {
			server = "imap.126.com:993";
		} else if (username.endsWith("%40qq.com")) {
			server = "imap.qq.com:993";
		}else {
			server = "imap.gmail.com:993";
		}

		return server;
	}
}
