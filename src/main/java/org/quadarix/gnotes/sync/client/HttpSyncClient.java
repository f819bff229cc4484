package org.quadarix.gnotes.sync.client;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.sync.TokenManager;
import org.quadarix.gnotes.sync.api.ApiResult;
import org.quadarix.gnotes.sync.entity.SignUserResult;
import org.quadarix.gnotes.sync.entity.UploadForm;
import org.quadarix.gnotes.sync.entity.WechatPay;
import org.quadarix.gnotes.sync.exception.NetworkException;
import org.quadarix.gnotes.sync.gson.GSonUtils;
import org.quadarix.gnotes.sync.model.AttachmentUrlBean;
import org.quadarix.gnotes.sync.model.PostResultModel;
import org.quadarix.gnotes.sync.model.SyncCheckBean;
import org.quadarix.gnotes.sync.model.payment.OrderSpecification;
import org.quadarix.gnotes.sync.model.payment.SubscriptionInfo;
import org.quadarix.gnotes.sync.model.payment.SubscriptionSpecification;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.gnotes.util.HttpUtility;
import org.quadarix.gnotes.util.SystemUtils;
import org.quadarix.gnotes.network.GNotesHttpResponse;
import org.quadarix.gnotes.network.SyncErrorHandler;
import org.quadarix.gnotes.xoauth.model.GMailProfile;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpSyncClient {

  private static final String API_VERSION_V1 = "/api/v1/";

  private static final String API_VERSION_V2 = "/api/v2/";

  private static final String API_VERSION_V3 = "/api/v3/";

  /**
   * Ends with the query key, so callers append the URL-encoded username right after it.
   */
  private static final String USERNAME_CHECK = "user/sign/available?username=";

  private static final String LOGIN = "user/signon";

  private static final String REGISTER = "user/signup";

  private static final String LOGIN_NO_PASSWORD = "user/netease/signup_nopass";

  private static final String FOLDERS_BATCH = "batch/folder";

  private static final String TAGS_BATCH = "batch/tag";

  private static final String NOTES_BATCH = "batch/note";

  private static final String REQUEST_UPLOAD_FORM =
      "attachment/getS3Form?ext=";

  /**
   * The %s is filled with the attachment's sid through String.format in uploadAttachment.
   */
  private static final String ATTACH_UPLOAD = "attachment/%s/upload";

  /**
   * Ends with the query key; notifyUploadCompletion appends the raw noteId.
   */
  private static final String NOTIFY_UPLOAD_COMPLETION = "attachment?noteId=";

  private static final String CHECK = "batch/check/";

  /**
   * Copied from the account once, in the constructor, so later changes to the account's domain are
   * not seen by an existing client. getApiHost replaces a null or empty value with a default and
   * stores it here.
   */
  private String SITE_DOMAIN;

  private HttpUtility httpUtil;

  public static final String HOST_API = "build.notes-global.example";

  /**
   * Defaults to true, which selects v3 for batch and check calls and v2 for sign-in calls; false
   * selects v1 for both.
   */
  private boolean isNewApiVersion = true;

  public void setNewApiVersion(boolean isNewApiVersion) {
    this.isNewApiVersion = isNewApiVersion;
  }

  /**
   * The TokenManager is built from the same account as the domain, so authenticated requests carry
   * that account's credentials. The device info is captured once for the HttpUtility.
   */
  public HttpSyncClient() {
    GNotesApplication app = GNotesApplication.getInstance();
    SITE_DOMAIN = app.getAccount().getServerDomain();
    TokenManager tokenManager = new TokenManager(app.getAccount());
    httpUtil = new HttpUtility(tokenManager, SystemUtils.getDeviceInfo(app));
  }

  private boolean isSBJ() {
    return SITE_DOMAIN.endsWith("notes-cn-short.example");
  }

  /**
   * The default domain is written back into SITE_DOMAIN, not just returned. Any later
   * getFileApiURL or getUploadFileApiURL call then uses it too, but only if getApiHost ran first.
   */
  private String getApiHost() {
    if (TextUtils.isEmpty(SITE_DOMAIN)) {
      SITE_DOMAIN = "notes-cn.example";
    }
    return getApiHttpHeadString() + SITE_DOMAIN;
  }

  private String getApiHttpHeadString() {
    return "https://api.";
  }

  private String getFileApiURL() {
    return "https://file." + SITE_DOMAIN;
  }

  /**
   * The result still holds the %s placeholder for the attachment sid. With apiVersion 2 it ends in
   * "/api/v2/attachment/%s/upload".
   */
  private String getUploadFileApiURL(int apiVersion) {
    return "https://file-upload." + SITE_DOMAIN + getApiVersionValue(apiVersion) + ATTACH_UPLOAD;
  }

  /**
   * Only 1, 2 and 3 are accepted; any other value throws IllegalArgumentException. The initial V1
   * assignment is always overwritten or left behind by the throw.
   */
  private String getApiVersionValue(int apiVersion) {
    String apiVersionValue = API_VERSION_V1;
    switch (apiVersion) {
      case 1:
        apiVersionValue = API_VERSION_V1;
        break;
      case 2:
        apiVersionValue = API_VERSION_V2;
        break;
      case 3:
        apiVersionValue = API_VERSION_V3;
        break;
      default:
        throw new IllegalArgumentException("UnSupport Api apiVersion!");
    }
    return apiVersionValue;
  }

  private String getBatchApiFolder() {
    return getApiHost()
        + getApiVersionValue(isNewApiVersion ? 3 : 1) + FOLDERS_BATCH;
  }

  private String getBatchApiTag() {
    return getApiHost()
        + getApiVersionValue(isNewApiVersion ? 3 : 1) + TAGS_BATCH;
  }

  private String getBatchApiNote() {
    return getApiHost()
        + getApiVersionValue(isNewApiVersion ? 3 : 1) + NOTES_BATCH;
  }

  public SyncCheckBean getChecked(long value) {
    StringBuilder url =
        new StringBuilder(getApiHost()).append(
            getApiVersionValue(isNewApiVersion ? 3 : 1)).append(CHECK);
    url.append(value);

    // The URL is built and logged only when debug logging is on; the result is logged the same way
    // after the error check.
    if (AppLog.debugEnabled) AppLog.logSyncError("#Checked, URL = " + url);
    GNotesHttpResponse ret = httpUtil.get(url.toString());
    SyncErrorHandler.getInstance().throwIfError(ret);
    if (AppLog.debugEnabled) AppLog.logSyncError("#Checked, RESULT = " + ret);
    return GSonUtils.getGSon().fromJson(ret.getResponseContent(), SyncCheckBean.class);
  }

  /**
   * Fails fast with NetworkException when the local file is gone, before any network work.
   */
  public boolean uploadAttachment(Attachment2 attachment, UploadForm form) {
    File local = new File(attachment.localPath);
    if (!local.exists()) {
      throw new NetworkException("Upload attachment '" + attachment.attachmentId
          + "' failed ... " + attachment.localPath + "not find.");
    }

    // The formatted file-upload URL is only written to the log. The transfer itself goes through
    // HttpUtility.uploadToS3 with the form from requestUploadS3Form, so that form must be
    // requested first.
    AppLog.logSyncError("#UploadAttachment, URL = "
        + String.format(getUploadFileApiURL(isNewApiVersion ? 2 : 1), attachment.sid));
    // The image-width preference and the attachment's file type are handed to the uploader with
    // the file. The boolean it returns is passed back unchanged.
    boolean result =
        HttpUtility.uploadToS3(PreferenceStore.getInstance().getImageWidthSbj(),
            attachment.fileType, local, form);
    AppLog.logSyncError("#UploadAttachment, RESULT = " + result);
    return result;
  }

  /**
   * Always uses API v2 whatever isNewApiVersion says. The sid and eventId are joined as path
   * segments without encoding.
   */
  public AttachmentUrlBean getAttachmentSPath(String sid, String eventId) {
    String url = getApiHost() + getApiVersionValue(2) + "attachment/" + sid + "/" + eventId;
    AppLog.logSyncError("#getAttachmentSPath, URL = " + url);
    GNotesHttpResponse ret = httpUtil.get(url);
    AppLog.logSyncError("#getAttachmentSPath, ret = " + ret);
    return GSonUtils.getGSon().fromJson(ret.getResponseContent(), AttachmentUrlBean.class);
  }

  /**
   * Returns false without a request when the URL is null or empty. Otherwise the result is
   * whatever HttpUtility.download reports.
   */
  public Boolean downloadAttachment(String url, File localFile) {
    Boolean result = false;
    boolean prepend = false;
    if (!TextUtils.isEmpty(url)) {
      String realDownloadURL;

      // Relative paths are served from the file host
      if (url.startsWith("https://") || url.startsWith("http://")) {
        realDownloadURL = url;
      } else {
        realDownloadURL = getFileApiURL() + url;
        prepend = true;
      }

      // Relative paths always get true, because they were just prefixed with the https file host.
      // Absolute URLs get true only when they match the regex, which looks for a host under one of
      // the two listed domains.
      boolean useHttps = prepend ? prepend : CommonUtils.matchesRegex(url,
          "(http|https)://(\\w+).(notes-cn.example|notes-global.example)(.*+)");

      AppLog.logSyncError("#downloadAttachment, URL = "
          + realDownloadURL);
      result = httpUtil.download(realDownloadURL, localFile, useHttps);
    }

    return result;
  }

  /**
   * The URL uses the siteDomain argument rather than SITE_DOMAIN, so an account can be created on
   * any domain before the client's own domain is set. The request is sent without the token, since
   * none exists yet.
   */
  public SignUserResult signUpGNotes(String email, String password,
                                     String siteDomain) {

    StringBuilder url =
        new StringBuilder(getApiHttpHeadString()).append(siteDomain).append(
            getApiVersionValue(isNewApiVersion ? 2 : 1)).append(REGISTER);
    // JSONObject.put can throw JSONException; it is rewrapped so callers only deal with
    // NetworkException.
    try {
      JSONObject userObj = new JSONObject();
      userObj.put("username", email);
      userObj.put("password", password);
      AppLog.logSyncError("#signUpGNotes, URL = " + url);
      GNotesHttpResponse ret =
          httpUtil.postJsonUnauthenticated(url.toString(), userObj);
      SyncErrorHandler.getInstance().throwIfError(ret);
      AppLog.logSyncError("#signUpGNotes, RESULT = " + ret);
      return GSonUtils.getGSon().fromJson(ret.getResponseContent(), SignUserResult.class);
    } catch (JSONException e) {
      throw new NetworkException(e.getMessage());
    }
  }

  /**
   * Returns null when the response body is not a JSON object; HTTP errors still throw first. The
   * email is encoded before it is appended to the query.
   */
  public JSONObject checkUsernameGNotes(String email, String siteDomain) {
    StringBuilder url =
        new StringBuilder(getApiHttpHeadString()).append(siteDomain).append(
            getApiVersionValue(isNewApiVersion ? 2 : 1)).append(USERNAME_CHECK).append(
            Uri.encode(email));
    AppLog.logSyncError("#checkUsernameGNotes.URL = " + url);
    GNotesHttpResponse ret = httpUtil.get(url.toString());
    SyncErrorHandler.getInstance().throwIfError(ret);
    AppLog.logSyncError("#checkUsernameGNotes, RESULT = " + ret);
    try {
      return new JSONObject(ret.getResponseContent());
    } catch (JSONException e) {
      AppLog.logSyncError("checkUsernameGNotes failed, " + e.getMessage());
    }
    return null;
  }

  /**
   * Builds the same URL shape as signUpGNotes, but with the login path. It posts the same username
   * and password body, unauthenticated, and parses the same SignUserResult type.
   */
  public SignUserResult loginGNotes(String email, String password,
                                    String siteDomain) {
    StringBuilder sb =
        new StringBuilder(getApiHttpHeadString()).append(siteDomain).append(
            getApiVersionValue(isNewApiVersion ? 2 : 1)).append(LOGIN);
    try {
      JSONObject userObj = new JSONObject();
      userObj.put("username", email);
      userObj.put("password", password);
      AppLog.logSyncError("#loginGNotes, URL = " + sb);

      GNotesHttpResponse ret =
          httpUtil.postJsonUnauthenticated(sb.toString(), userObj);
      SyncErrorHandler.getInstance().throwIfError(ret);
      AppLog.logSyncError("#loginGNotes, RESULT = " + ret);
      return GSonUtils.getGSon().fromJson(ret.getResponseContent(), SignUserResult.class);
    } catch (JSONException e) {
      throw new NetworkException(e.getMessage());
    }
  }

  /**
   * Sends the username and the default locale string, such as "en_US", and returns the raw JSON
   * reply. The JSONException catch covers both building the request body and parsing the response.
   */
  public JSONObject loginNoPassword(String email, String siteDomain) {

    StringBuilder sb =
        new StringBuilder(getApiHttpHeadString()).append(siteDomain).append(
            getApiVersionValue(isNewApiVersion ? 2 : 1)).append(LOGIN_NO_PASSWORD);

    try {
      JSONObject userObj = new JSONObject();
      userObj.put("username", email);
      userObj.put("locale", Locale.getDefault().toString());
      AppLog.logSyncError("#loginNoPassword, URL = " + sb + "\n JSON = "
          + userObj.toString());

      GNotesHttpResponse ret =
          httpUtil.postJsonUnauthenticated(sb.toString(), userObj);

      SyncErrorHandler.getInstance().throwIfError(ret);
      AppLog.logSyncError("#loginNoPassword, RESULT = " + ret);
      return new JSONObject(ret.getResponseContent());
    } catch (JSONException e) {
      throw new NetworkException(e.getMessage());
    }
  }

  /**
   * The caller builds the whole batch body. The reply is parsed into a PostResultModel after
   * throwIfError has rejected error responses. The tag and note variants below differ only in the
   * batch path.
   */
  public PostResultModel postFolderChanges(JSONObject json) {
    String url = getBatchApiFolder();
    AppLog.logSyncError("#postFolderChanges, URL = " + url
        + ", \nJSON = " + json);
    GNotesHttpResponse ret = httpUtil.postJsonAuthenticated(url, json);
    SyncErrorHandler.getInstance().throwIfError(ret);
    String result = ret.getResponseContent();
    AppLog.logSyncError("#postFolderChanges, RESULT = " + result);
    return GSonUtils.getGSon().fromJson(result, PostResultModel.class);
  }

  public PostResultModel postTagChanges(JSONObject json) {
    String url = getBatchApiTag();
    AppLog.logSyncError("#postTagChanges, URL = " + url + ", \nJSON = "
        + json);
    GNotesHttpResponse ret = httpUtil.postJsonAuthenticated(url, json);
    SyncErrorHandler.getInstance().throwIfError(ret);
    String result = ret.getResponseContent();
    AppLog.logSyncError("#postTagChanges, RESULT = " + result);
    return GSonUtils.getGSon().fromJson(result, PostResultModel.class);
  }

  /**
   * Unlike the folder and tag variants, the whole response object is logged here, not just its
   * body text.
   */
  public PostResultModel postNoteChanges(JSONObject json) {
    String url = getBatchApiNote();
    AppLog.logSyncError("#postNoteChanges, URL = " + url
        + ", \nJSON = " + json);
    GNotesHttpResponse ret = httpUtil.postJsonAuthenticated(url, json);
    SyncErrorHandler.getInstance().throwIfError(ret);
    AppLog.logSyncError("#postNoteChanges, RESULT = " + ret);
    return GSonUtils.getGSon().fromJson(ret.getResponseContent(), PostResultModel.class);
  }

  /**
   * Returns null without a network call when the extension is null or empty. The extension is
   * appended unencoded, so "jpg" gives ".../api/v2/attachment/getS3Form?ext=jpg".
   */
  public UploadForm requestUploadS3Form(String extension) {
    UploadForm form = null;
    if (!TextUtils.isEmpty(extension)) {
      String url = getApiHost() + getApiVersionValue(2) + REQUEST_UPLOAD_FORM + extension ;
      AppLog.logSyncError("#requestUploadS3Form, URL = " + url);
      GNotesHttpResponse ret = httpUtil.get(url);
      AppLog.logSyncError("#requestUploadS3Form, ret = " + ret);
      SyncErrorHandler.getInstance().throwIfError(ret);
      form = GSonUtils.getGSon().fromJson(ret.getResponseContent(), UploadForm.class);
    }
    return form;
  }

  /**
   * Sent as an HTTP PUT with the attachment id, host and path. A failed response throws from
   * throwIfError, so a normal return is always true.
   */
  public boolean notifyUploadCompletion(String noteId,
                                        String attachmentId, String host, String url) {
    String urlNoti = getApiHost() + getApiVersionValue(2) + NOTIFY_UPLOAD_COMPLETION + noteId ;
    try {
      JSONObject jsonUpload = new JSONObject();
      jsonUpload.put("id", attachmentId);
      jsonUpload.put("host", host);
      jsonUpload.put("path", url);
      AppLog.logSyncError("#notifyUploadCompletion, URL = " + urlNoti + ", JSON = " + jsonUpload);
      GNotesHttpResponse ret = httpUtil.putJson(urlNoti, jsonUpload);
      SyncErrorHandler.getInstance().throwIfError(ret);
      AppLog.logSyncError("#notifyUploadCompletion, ret = " + ret);
      return true;
    } catch (JSONException e) {
      throw new NetworkException(e.getMessage());
    }
  }

  /**
   * Always v2 on the client's own domain. The body is expected to be a bare JSON boolean and is
   * unboxed into the primitive return.
   */
  public boolean detectInChina() {
    String urlNoti = getApiHost() + getApiVersionValue(2) + "user/sign/suggestcn";
    AppLog.logSyncError("#detectInChina, URL = " + urlNoti);
    GNotesHttpResponse ret = httpUtil.get(urlNoti);
    AppLog.logSyncError("#detectInChina, ret = " + ret);
    return GSonUtils.getGSon().fromJson(ret.getResponseContent(), Boolean.class);
  }

  /**
   * The username is URL-encoded, as in checkUsernameGNotes, and the reply is read as a bare JSON
   * boolean.
   */
  public boolean checkAvailableBrotherSite(String email) {
    String urlNoti = getApiHost() + getApiVersionValue(2) + "user/sign/available/brothersite?username=" + Uri.encode(email);
    AppLog.logSyncError("#checkAvailableBrotherSite, URL = " + urlNoti);
    GNotesHttpResponse ret = httpUtil.get(urlNoti);
    AppLog.logSyncError("#checkAvailableBrotherSite, ret = " + ret);
    return GSonUtils.getGSon().fromJson(ret.getResponseContent(), Boolean.class);
  }

  /**
   * Runs on the client's own domain with the stored token, unlike loginGNotes, which names its
   * domain explicitly.
   */
  public SignUserResult getUserInfo() {
    String urlNoti = getApiHost() + getApiVersionValue(2) + "user/status";
    AppLog.logSyncError("#getUserInfo, URL = " + urlNoti);
    GNotesHttpResponse ret = httpUtil.get(urlNoti);
    AppLog.logSyncError("#getUserInfo, ret = " + ret);
    return GSonUtils.getGSon().fromJson(ret.getResponseContent(), SignUserResult.class);
  }

  /**
   * Returns the raw response body without parsing it.
   */
  public String getAvatar() {
    String urlNoti = getApiHost() + getApiVersionValue(2) + "avatar/getUrl";
    AppLog.logSyncError("#getAvatar, URL = " + urlNoti);
    GNotesHttpResponse ret = httpUtil.get(urlNoti);
    AppLog.logSyncError("#getAvatar, ret = " + ret);
    return ret.getResponseContent();
  }

  /**
   * The upload response is only logged. The method returns true whenever uploadFile returns
   * instead of throwing.
   */
  public boolean uploadAvatar(File file) {
    String urlNoti = getApiHost() + getApiVersionValue(1) + "avatar";
    AppLog.logSyncError("#uploadAvatar, URL = " + urlNoti);
    AppLog.logSyncError("#uploadAvatar, ret = " + httpUtil.uploadFile(urlNoti, file));
    return true;
  }

  /**
   * Payment calls are logged through the payment log rather than the sync log. Arrays.asList gives
   * a fixed-size list backed by the parsed array, so callers cannot add or remove entries.
   */
  public List<OrderSpecification> getOrderSpecifications() {
    String urlNoti = getApiHost() + getApiVersionValue(1) + "payment/order_spec";
    AppLog.logPaymentError("#getOrderSpecifications, URL = " + urlNoti);
    GNotesHttpResponse ret = httpUtil.get(urlNoti);
    AppLog.logPaymentError("#getOrderSpecifications, ret = " + ret);
    OrderSpecification[] orders =
        GSonUtils.getGSon().fromJson(ret.getResponseContent(), OrderSpecification[].class);
    return Arrays.asList(orders);
  }

  /**
   * Unlike getOrderSpecifications, this goes through throwIfError before parsing. It also uses the
   * v2 subscribe path instead of v1 payment.
   */
  public List<SubscriptionSpecification> getSubscriptionSpecifications() {
    String urlNoti = getApiHost() + getApiVersionValue(2) + "subscribe/subscribe_spec";
    AppLog.logPaymentError("#getSubscriptionSpecifications, URL = " + urlNoti);
    GNotesHttpResponse ret = httpUtil.get(urlNoti);
    AppLog.logPaymentError("#getSubscriptionSpecifications, ret = " + ret);
    SyncErrorHandler.getInstance().throwIfError(ret);
    SubscriptionSpecification[] subscriptions =
        GSonUtils.getGSon().fromJson(ret.getResponseContent(), SubscriptionSpecification[].class);
    return Arrays.asList(subscriptions);
  }

  /**
   * The spec id and count become the freq and count query parameters without encoding; id "m" and
   * count 3 give "...alipay_android?freq=m&count=3". The raw body is returned for the caller to
   * hand on.
   */
  public String getAliPayInfo(String spec_id, int count) {
    String urlNoti = getApiHost() + getApiVersionValue(1) + "payment/alipay_android?freq=" + spec_id + "&count=" + count;
    AppLog.logPaymentError("#getAliPayInfo, URL = " + urlNoti);
    GNotesHttpResponse ret = httpUtil.get(urlNoti);
    AppLog.logPaymentError("#getAliPayInfo, ret = " + ret);
    return ret.getResponseContent();
  }

  /**
   * Uses the same query shape as getAliPayInfo, but the body is parsed into a WechatPay object.
   */
  public WechatPay getWXPayInfo(String spec_id, int count) {
    String urlNoti = getApiHost() + getApiVersionValue(1) + "payment/wechat_android?freq=" + spec_id + "&count=" + count;
    AppLog.logPaymentError("#getWXPayInfo, URL = " + urlNoti);
    GNotesHttpResponse ret = httpUtil.get(urlNoti);
    AppLog.logPaymentError("#getWXPayInfo, ret = " + ret);
    return GSonUtils.getGSon().fromJson(ret.getResponseContent(), WechatPay.class);
  }

  /**
   * The gwTxId argument is sent under the key baseOrderId, next to the package, product and
   * purchase token. The response is logged before throwIfError, so failed verifications still
   * leave their body in the log.
   */
  public SubscriptionInfo verifyGoogleSubscription(String packageName, String productId,
                                                   String purchaseToken, String gwTxId) {
    String urlNoti = getApiHost() + getApiVersionValue(2) + "subscribe/verify/google";
    try {
      JSONObject json = new JSONObject();
      json.put("baseOrderId", gwTxId);
      json.put("packageName", packageName);
      json.put("productId", productId);
      json.put("token", purchaseToken);
      AppLog.logSyncError("#verifyGoogleSubscription, URL = " + urlNoti + ", JSON = " + json);
      GNotesHttpResponse ret = httpUtil.postJsonAuthenticated(urlNoti, json);
      AppLog.logSyncError("#verifyGoogleSubscription, ret = " + ret);
      SyncErrorHandler.getInstance().throwIfError(ret);
      return GSonUtils.getGSon().fromJson(ret.getResponseContent(), SubscriptionInfo.class);
    } catch (JSONException e) {
      throw new NetworkException(e.getMessage());
    }
  }

  /**
   * Returns an empty string, not null, when the body parses to null or has no "token" entry.
   * Otherwise it returns the entry's toString form.
   */
  public String getAutoSignOnToken() {
    String urlNoti = getApiHost() + getApiVersionValue(1) + "user/requestSignOnToken";
    AppLog.logPaymentError("#getAutoSignOnToken, URL = " + urlNoti);
    GNotesHttpResponse ret = httpUtil.get(urlNoti);
    AppLog.logPaymentError("#getAutoSignOnToken, ret = " + ret);
    SyncErrorHandler.getInstance().throwIfError(ret);
    ApiResult result = GSonUtils.getGSon().fromJson(ret.getResponseContent(), ApiResult.class);
    if (result != null && result.get("token") != null) {
      return result.get("token").toString();
    }
    return "";
  }

  /**
   * Calls Google's public userinfo endpoint with the token in the query string. It uses
   * getUnauthenticated instead of the TokenManager-backed get, because the app's own token must
   * not be sent to that host.
   */
  public GMailProfile getGMailProfile(String accessToken) {
    String baseUrl = "https://www.googleapis.com/oauth2/v1/userinfo";
    String urlNoti = baseUrl + "?access_token=" + accessToken;
    // The access token is kept out of the log
    AppLog.logEmailSyncError("#getGMailProfile, URL = " + baseUrl);
    GNotesHttpResponse ret =
        httpUtil.getUnauthenticated(urlNoti);
    AppLog.logEmailSyncError("#getGMailProfile, ret = " + ret);
    SyncErrorHandler.getInstance().throwIfError(ret);
    return GSonUtils.getGSon().fromJson(ret.getResponseContent(), GMailProfile.class);
  }
}
