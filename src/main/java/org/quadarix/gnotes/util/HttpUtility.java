/*
 * Runs the app's HTTP traffic over one lazily built, thread-safe Apache HttpClient. The get,
 * putJson, postJson and uploadFile methods follow one path. Headers are added through
 * addAuthHeader, or addDeviceHeader alone for unauthenticated posts, and the shared client
 * executes the request. updateTokenFromHeaders then stores any replacement token, and buildResult
 * turns a 401 into AuthenticationErrorException or packs URL, status and body into a
 * GNotesHttpResponse. Transport failures are rethrown as NetworkException. download streams a body
 * to a file and lets DownloadRedirectHandler fetch redirect targets by calling download again. The
 * static uploadToS3 posts form-supplied signed fields without the client or token.
 */
package org.quadarix.gnotes.util;

import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.sync.TokenManager;
import org.quadarix.gnotes.sync.entity.UploadForm;
import org.quadarix.gnotes.sync.exception.AuthenticationErrorException;
import org.quadarix.gnotes.sync.exception.NetworkException;
import org.quadarix.gnotes.network.GNotesHttpResponse;
import org.quadarix.gnotes.network.MultipartFormRequest;
import org.json.JSONObject;

/**
 * Utilities for making HTTP requests.
 */
public final class HttpUtility {

    /**
     * Built on first use by getHttpClient and then shared by every request of this instance,
     * including the redirect handler that download installs on it.
     */
    private DefaultHttpClient httpClient;
    /**
     * Stays null with the no-argument constructor; in that case addAuthHeader adds no
     * Authorization header.
     */
    private TokenManager tokenManager = null;
    private String deviceId = null;

    /**
     * Creates a new HTTP utility.
     */
    public HttpUtility() {
    }

    /**
     * Creates a new HTTP utility.
     *
     * @param tokenManager used to check OAuth tokens for requests and update
     *                     tokens found in responses
     * @param deviceId     sent in the X-Device header of requests
     */
    public HttpUtility(TokenManager tokenManager, String deviceId) {
        this.tokenManager = tokenManager;
        this.deviceId = deviceId;
    }

    /**
     * Obtains a HTTP client which can be used for requests.
     *
     * @return a working HTTP client.
     */
    private synchronized DefaultHttpClient getHttpClient() {
        // Synchronized so that concurrent first callers create the client only once. The
        // thread-safe connection manager then lets requests run on it at the same time. Connect
        // and read timeouts are both 60000 ms, so a stalled request fails after one minute.
        if (httpClient == null) {
            HttpParams params = new BasicHttpParams();

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(
                    new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

            ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

            HttpConnectionParams.setConnectionTimeout(params, 60000);
            HttpConnectionParams.setSoTimeout(params, 60000);

            httpClient = new DefaultHttpClient(cm, params);

        }
        return httpClient;
    }

    /**
     * Tacks a OAuth authentication header to the specified request.
     *
     * @param request HTTP request.
     */
    private void addAuthHeader(HttpUriRequest request) {
        // The token is sent only when it is present and non-empty. The device header is added
        // either way, so callers need only this one call.
        if (tokenManager != null && !TextUtils.isEmpty(tokenManager.getToken())) {
            request.addHeader("Authorization", "OAuth " + tokenManager.getToken());
        }
        addDeviceHeader(request);
    }

    private void addDeviceHeader(HttpUriRequest request) {
        if (!TextUtils.isEmpty(deviceId)) {
            // Skipped when deviceId is null or empty.
            request.addHeader("X-Device", "X-Device: " + deviceId);
        }

    }

    /**
     * Reads the body out of an HTTPResponse and returns it as a string.
     *
     * @param response HTPPResponse for source stream
     * @return String representation of content
     */
    private static String readBody(HttpResponse response) {
        // Get the response content.
        HttpEntity entity = response.getEntity();
        // Returns null when the body cannot be read or is empty, since readStream maps an empty
        // stream to null.
        String body = null;
        try {
            InputStream contentStream = entity.getContent();
            DataInputStream dataInput = new DataInputStream(contentStream);
            try {
                body = readStream(dataInput);
            } catch (IOException e) {
                AppLog.error("HttpUtility", "Bad content", e);
            }
        } catch (IllegalStateException e) {
            AppLog.error("HttpUtility", "Bad content", e);
        } catch (IOException e) {
            AppLog.error("HttpUtility", "Bad content", e);
        }
        return body;
    }

    /**
     * This will not close the stream once it has finished reading from it. Be
     * sure to close the InputStream once finished.
     *
     * @param is InputStream to read from
     * @return String of stream contents
     * @throws IOException if there's something wrong with the stream or reading from
     *                     it
     */
    private static String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;

        // Reads one byte per call and turns each into a single char from 0 to 255, so a multibyte
        // UTF-8 sequence arrives as several chars. buildResult passes the text through
        // TextHelper.toUtf8.
        while ((c = is.read()) != -1) {
            sb.append((char) c);
        }

        return sb.length() == 0 ? null : sb.toString();
    }

    private HttpResponse executeGet(HttpClient client, HttpGet action) {
        // A null client falls back to the shared one; the callers shown always pass the shared
        // client anyway.
        if (client == null) {
            client = getHttpClient();
        }

        try {
            HttpResponse response = client.execute(action);
            return response;
        } catch (Exception e) {
            // Every failure of execute, checked or unchecked, becomes a NetworkException whose
            // message carries this prefix.
            throw new NetworkException("$executeHttpRequest : " + e.getMessage());
        }

    }

    private static GNotesHttpResponse buildResult(HttpResponse response,
                                             String url) {
        int statusCode = response.getStatusLine().getStatusCode();
        // A 401 throws before the body is read. Any other status, including errors such as 404 or
        // 500, is returned with its status code and body for the caller to check.
        if (statusCode == 401) {
            throw new AuthenticationErrorException("Post " + url + "...token invalid");
        } else {
            GNotesHttpResponse result = new GNotesHttpResponse();
            result.setRequestUrl(url);
            result.setStatusCode(statusCode);
            String content = TextHelper.toUtf8(readBody(response));
            result.setResponseContent(content);
            return result;
        }
    }

    private GNotesHttpResponse postJson(String url, JSONObject entity, boolean addAuthHeader) {
        try {
            StringEntity e = new StringEntity(entity.toString(), HTTP.UTF_8);
            e.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
                    "application/json;charset=UTF-8"));
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader(HTTP.CONTENT_TYPE, "application/json;charset=UTF-8");
            // Unauthenticated posts still carry the X-Device header; only the Authorization header
            // is left out.
            if (addAuthHeader) {
                addAuthHeader(httpPost);
            } else {
                addDeviceHeader(httpPost);
            }
            httpPost.setEntity(e);
            HttpClient client = getHttpClient();
            HttpResponse response = client.execute(httpPost);
            // Runs before buildResult, so a replacement token is stored even when the response
            // turns out to be a 401. The other request methods keep the same order.
            updateTokenFromHeaders(response);
            // AuthenticationErrorException from buildResult is not among the caught types, so it
            // reaches the caller unwrapped.
            return buildResult(response, url);
        } catch (UnsupportedEncodingException e) {
            throw new NetworkException(e.getMessage());
        } catch (ClientProtocolException e) {
            throw new NetworkException(e.getMessage());
        } catch (IOException e) {
            throw new NetworkException(e.getMessage());
        }
    }

    /**
     * Sends a HTTP GET request to the specified URL and returns the response.
     *
     * @param url of the request
     * @return Response from the server
     */
    public final GNotesHttpResponse get(String url) {
        // Adds the auth headers and executes through executeGet, so every client failure arrives
        // as NetworkException. It then stores any new token and builds the result.
        try {
            DefaultHttpClient client = getHttpClient();
            HttpGet get = new HttpGet(url);

            addAuthHeader(get);

            HttpResponse response = executeGet(client, get);
            updateTokenFromHeaders(response);

            return buildResult(response, url);

        } catch (IllegalStateException ex) {
            throw new NetworkException(ex.getMessage());
        }
    }

    /**
     * Sends neither an Authorization nor an X-Device header and skips the token update, unlike
     * get.
     */
    public final GNotesHttpResponse getUnauthenticated(String url) {
        try {
            HttpGet get = new HttpGet(url);
            HttpResponse response = executeGet(getHttpClient(), get);
            return buildResult(response, url);

        } catch (IllegalStateException ex) {
            throw new NetworkException(ex.getMessage());
        }
    }

    /**
     * Executes a HTTP PUT with the specified content against the specified URL
     * and returns the response.
     *
     * @param url     of the request
     * @param payload of the request
     * @return Response from the server
     */
    public final GNotesHttpResponse putJson(String url, JSONObject payload) {
        try {
            HttpPut put = new HttpPut(url);
            put.setHeader(HTTP.CONTENT_TYPE, "application/json;charset=UTF-8");
            addAuthHeader(put);

            StringEntity e = new StringEntity(payload.toString(), HTTP.UTF_8);
            e.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
                    "application/json;charset=UTF-8"));
            put.setEntity(e);

            HttpClient client2 = getHttpClient();
            HttpResponse response = client2.execute(put);
            updateTokenFromHeaders(response);
            return buildResult(response, url);

        } catch (AuthenticationErrorException ex) {
            // Rethrown as it is, so the catch-all below does not rewrap an authentication failure
            // as a network error.
            throw ex;
        } catch (Exception ex) {
            throw new NetworkException(ex.getMessage());
        }
    }

    /**
     * Both variants share postJson. The flag only chooses between the full auth headers and the
     * X-Device header alone.
     */
    public final GNotesHttpResponse postJsonUnauthenticated(String url, JSONObject payload) {
        return postJson(url, payload, false);
    }

    public final GNotesHttpResponse postJsonAuthenticated(String url, JSONObject payload) {
        return postJson(url, payload, true);
    }

    public final GNotesHttpResponse uploadFile(String url, File file2) {
        try {
            HttpPost post = new HttpPost(url);
            MultipartEntity reqEntity = new MultipartEntity();
            // The file is sent as a single multipart part named "file".
            reqEntity.addPart("file", new FileBody(file2));
            post.setEntity(reqEntity);
            addAuthHeader(post);

            HttpClient client = getHttpClient();
            HttpResponse response = client.execute(post);
            updateTokenFromHeaders(response);
            return buildResult(response, url);
        } catch (AuthenticationErrorException e) {
            throw e;
        } catch (Exception e) {
            // Other failures are written to the sync log before being wrapped; the authentication
            // case above is rethrown unlogged.
            AppLog.logSyncError("uploadFile: Error = " + e.getMessage());
            throw new NetworkException(e.getMessage());
        }
    }

    /**
     * Static, so it uses neither the shared client nor the token; the signed fields from form
     * carry the authorization. Returns true once request.execute() returns. Returns false on any
     * exception, which is logged rather than thrown.
     */
    public static boolean uploadToS3(int rotation, Constants.FileType fileType,
                                     File f, UploadForm form) {
        boolean success = false;
        try {
            byte[] file = null;
            // A photo with a non-zero rotation is sent as the bytes ImageUtils.loadJpegBytes
            // returns for that rotation; every other file is read raw.
            if (Constants.FileType.PHOTO == fileType && rotation != 0) {
                file = ImageUtils.loadJpegBytes(f.getPath(), rotation);
            } else {
                InputStream is = new FileInputStream(f);
                // The buffer is sized from available() and capped at 10 * 1024 * 1024 = 10485760
                // bytes. The read loop stops when a read returns -1, or returns 0 once the buffer
                // is full and the requested length drops to zero.
                int bufferSize = Math.min(is.available(), (10 * 1024 * 1024));
                file = new byte[bufferSize];
                int offset = 0;
                int length2 = is.read(file, 0, bufferSize);
                while (length2 > 0) {
                    offset += length2;
                    length2 = is.read(file, offset, bufferSize - offset);
                }
                is.close();
            }
            // file can be null here only if loadJpegBytes returned null. That case throws, and the
            // catch below turns it into a false result.
            if (null != file) {
                MultipartFormRequest request = new MultipartFormRequest(form.getUploadUrl(), HTTP.UTF_8);
                request.addField("key", form.getKey());
                request.addField("acl", form.getAcl());
                request.addField("success_action_status", form.getSuccess_action_status());
                request.addField(HTTP.CONTENT_TYPE, form.getContentType());
                request.addField("X-Amz-Credential", form.getxAmzCredential());
                request.addField("X-Amz-Algorithm", form.getxAmzAlgorithm());
                request.addField("X-Amz-Date", form.getxAmzDate());
                request.addField("X-Amz-Signature", form.getxAmzSignature());
                request.addField("policy", form.getPolicy());
                request.addFile("file", f.getName(), file);
                request.execute();
                success = true;
            } else {
                throw new NetworkException("upload attachment is empty");
            }
        } catch (Exception e) {
            AppLog.logSyncError("uploadFileToS3: Error = " + e.getMessage());
        }
        return success;
    }

    /**
     * Downloads a file from a URL and saves it to disk. This method blocks
     * until the file is downloaded.
     *
     * @param url           of file to download
     * @param file          where file should be held
     * @param authenticated whether the request should include the
     *                      authorization header
     * @return true once the file was downloaded or the request was redirected
     */
    public final boolean download(String url, final File file,
                                  boolean authenticated) {
        // Never set to false, so the method either returns true or throws.
        boolean ok = true;
        DefaultHttpClient client = getHttpClient();
        HttpGet get = new HttpGet(url);

        if (authenticated) {
            addAuthHeader(get);
        }

        // This handler replaces any earlier one on the shared client and stays installed for later
        // requests through it. On a 301 or 302 it downloads the Location into the same file while
        // still inside client.execute, so the redirected file is written before execute returns.
        client.setRedirectHandler(new DownloadRedirectHandler(this, file));

        FileOutputStream writeStream = null;

        HttpEntity entity = null;

        try {
            HttpResponse response = client.execute(get);
            entity = response.getEntity();
            int statusCode = response.getStatusLine().getStatusCode();

            if (HttpStatus.SC_OK == statusCode) {
                InputStream content = entity.getContent();
                writeStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len = -1;
                // Copied in 1024-byte chunks until the stream reports end of input.
                while (-1 != (len = content.read(buffer))) {
                    writeStream.write(buffer, 0, len);
                }

                long downloadLength = file.length();
                // For example, a Content-Length of 2048 with 2000 bytes written deletes the file
                // and throws. The token is updated only after a complete copy.
                long total = getContentLength(response);
                // A missing or unparsable Content-Length gives 0, and then there is no length to
                // check the download against.
                if (total > 0 && downloadLength != total) {
                    file.delete();
                    throw new NetworkException("Download " + url
                            + "...download incompleted:" + downloadLength + "!=" + total);
                } else {
                    updateTokenFromHeaders(response);
                }

            } else if (statusCode == HttpStatus.SC_MOVED_PERMANENTLY
                    || statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
                // DownloadRedirectHandler already fetched the redirect target during execute, so
                // only the token needs updating here.
                updateTokenFromHeaders(response);
                ok = true;
            } else if (HttpStatus.SC_UNAUTHORIZED == statusCode) {
                AppLog.warn("HttpUtility", "PostDownload" + url
                        + "...token invalid");
                // Reaches the caller unchanged, since only IllegalStateException and IOException
                // are converted below.
                throw new AuthenticationErrorException();
            } else {
                // Any other status fails, with the numeric code in the message.
                throw new NetworkException("PostDownload " + url + "...."
                        + "response-status: " + response.getStatusLine()
                        .getStatusCode());
            }
        } catch (IllegalStateException ex) {
            throw new NetworkException(ex.getMessage());
        } catch (IOException ex) {
            // A read or write failure removes the partial file before it is rethrown as
            // NetworkException.
            file.delete();
            throw new NetworkException(ex.getMessage());
        } finally {
            // The stream is flushed and closed, and the entity consumed, on every exit path, which
            // releases the connection back to the connection manager.
            if (writeStream != null) {
                try {
                    writeStream.flush();
                    writeStream.close();
                } catch (IOException e) {
                    throw new NetworkException(e.getMessage());
                }
            }
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (IOException e) {
                    throw new NetworkException(e.getMessage());
                }
            }
        }
        return ok;
    }

    /**
     * Reads only the first Content-Length header. A missing header, or a value Long.valueOf cannot
     * parse, yields 0, which download treats as an unknown length.
     */
    private static Long getContentLength(HttpResponse response) {
        try {
            Header[] headers = response.getHeaders("Content-Length");
            if (headers != null && headers.length > 0) {
                String value = headers[0].getValue();
                return Long.valueOf(value);
            }
        } catch (NumberFormatException e) {
            AppLog.error("HttpUtility", e.getMessage(), e);
        }
        return 0L;
    }

    /**
     * Update the auth token if the server is asking us to.
     *
     * @param response response to check header on
     */
    private void updateTokenFromHeaders(HttpResponse response) {
        // Only the first update_token header is used, and an empty value is ignored. tokenManager
        // is called directly here, so it must be set for any response that carries this header.
        if (response != null && response.getHeaders("update_token").length != 0) {
            String newToken = response.getHeaders("update_token")[0].getValue();
            if (!TextUtils.isEmpty(newToken)) {
                tokenManager.updateToken(newToken);
            }
        }
    }

}
