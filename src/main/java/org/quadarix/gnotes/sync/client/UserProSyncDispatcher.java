/*
 * Routes account and payment requests according to the current user. When there is no user, or the
 * user is unsaved, each method returns null, an empty list or false. For a saved user,
 * hasRemoteLogin() picks the branch: remote-login users get an empty result, or for the avatar a
 * query to Google's userinfo service, while all other users are served by a new HttpSyncClient
 * created per call.
 */
package org.quadarix.gnotes.sync.client;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.util.JsonHelper;
import org.quadarix.gnotes.sync.entity.SignUserResult;
import org.quadarix.gnotes.sync.entity.WechatPay;
import org.quadarix.gnotes.sync.model.payment.OrderSpecification;
import org.quadarix.gnotes.sync.model.payment.SubscriptionInfo;
import org.quadarix.gnotes.sync.model.payment.SubscriptionSpecification;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Verb;

public class UserProSyncDispatcher {

	/**
	 * A remote-login user receives a new, empty SignUserResult rather than null.
	 */
	public static SignUserResult getUserInfo() {

		User user = GNotesApplication.getInstance().getAccount().getCurrentUser();
		if (user != null && !user.isUnsaved()) {
			if (user.hasRemoteLogin()) {
				return new SignUserResult();
			} else {
				return new HttpSyncClient().getUserInfo();
			}
		}

		return null;
	}

	public static String getAvatar() {

		User user = GNotesApplication.getInstance().getAccount().getCurrentUser();
		if (user != null && !user.isUnsaved()) {
			if (user.hasRemoteLogin()) {

                // The user's access token is sent as a query parameter, and the "picture" field of
                // the JSON reply is returned, or "" when the field is absent.
                OAuthRequest orequest = new OAuthRequest(Verb.GET,
                        "https://www.googleapis.com/oauth2/v1/userinfo?alt=json");
                orequest.addQuerystringParameter("access_token", user.accessToken);
                Response oresponse = orequest.send();

                try {
                    JSONObject object = new JSONObject(oresponse.getBody());
                    return JsonHelper.getString(object, "picture", "");
                } catch (JSONException e) {
                    // A reply that is not valid JSON is logged and falls through to return null.
                    // Failures in send() are not caught here.
                    AppLog.logSyncError(e.getMessage());
                }

            } else {
				return new HttpSyncClient().getAvatar();
			}
		}

		return null;
	}

	/**
	 * Returns an empty list instead of null on every non-server path, so callers can iterate
	 * without a null check.
	 */
	public static List<OrderSpecification> getOrderSpecifications() {

		User user = GNotesApplication.getInstance().getAccount().getCurrentUser();
		if (user != null && !user.isUnsaved()) {
			if (user.hasRemoteLogin()) {
				return new ArrayList<OrderSpecification>();
			} else {
				return new HttpSyncClient().getOrderSpecifications();
			}
		}

		return new ArrayList<OrderSpecification>();
	}

	/**
	 * Uses the same branching and empty-list results as getOrderSpecifications.
	 */
	public static List<SubscriptionSpecification> getSubscriptionSpecifications() {

		User user = GNotesApplication.getInstance().getAccount().getCurrentUser();
		if (user != null && !user.isUnsaved()) {
			if (user.hasRemoteLogin()) {
				return new ArrayList<SubscriptionSpecification>();

			} else {
				return new HttpSyncClient().getSubscriptionSpecifications();
			}
		}

		return new ArrayList<SubscriptionSpecification>();
	}

	/**
	 * Unlike the methods above, only saved users without remote login reach the server. Everyone
	 * else gets null.
	 */
	public static String getAliPayInfo(String specId, int phone) {

		User user = GNotesApplication.getInstance().getAccount().getCurrentUser();
		if (user != null && !user.isUnsaved()) {
			if (!user.hasRemoteLogin()) {
				return new HttpSyncClient().getAliPayInfo(specId, phone);
			}
		}

		return null;
	}

	public static SubscriptionInfo verifyGoogleSubscription(
			String packageName, String subscriptionId,
			String purchaseToken, String orderId) {
		User user = GNotesApplication.getInstance().getAccount().getCurrentUser();
		if (user != null && !user.isUnsaved()) {
			if (!user.hasRemoteLogin()) {
				return new HttpSyncClient().verifyGoogleSubscription(
						packageName, subscriptionId, purchaseToken, orderId);
			}
		}
		return null;
	}

	public static String getAutoSignOnToken() {

		User user = GNotesApplication.getInstance().getAccount().getCurrentUser();
		if (user != null && !user.isUnsaved()) {
			if (!user.hasRemoteLogin()) {
				return new HttpSyncClient().getAutoSignOnToken();
			}
		}

		return null;
	}

	/**
	 * Returns false both when there is no eligible user and when HttpSyncClient reports failure.
	 */
	public static boolean uploadAvatar(File f) {

		User user = GNotesApplication.getInstance().getAccount().getCurrentUser();
		if (user != null && !user.isUnsaved()) {
			if (!user.hasRemoteLogin()) {
				return new HttpSyncClient().uploadAvatar(f);
			}
		}

		return false;
	}

	public static WechatPay getWXPayInfo(String specId, int phone) {

		User user = GNotesApplication.getInstance().getAccount().getCurrentUser();
		if (user != null && !user.isUnsaved()) {
			if (!user.hasRemoteLogin()) {
				return new HttpSyncClient().getWXPayInfo(specId, phone);
			}
		}

		return null;
	}
}
