/*
 * Performs a blocking HTTP GET with the Apache client and returns the response body as text. Being
 * blocking, it must run off the main thread.
 */
package org.quadarix.promo;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public final class HttpUtils {
	public static String httpGet(String url) {
		// A new client is made for each call. Its connection manager is shut down in finally, so
		// connections do not outlive the call.
		HttpClient client = new DefaultHttpClient();
		// Every request carries this fixed desktop browser user agent.
		HttpProtocolParams.setUserAgent(client.getParams(),
				"Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.6; en-US; rv:1.9.2.12) "
						+ "Gecko/20101026 Firefox/3.6.12");
		HttpGet get = new HttpGet(url);
		Log.i("HttpUtils", "httpGet:  " + url);
		// Stays empty when the response has no entity or an exception is logged below, so callers
		// cannot tell a failure from an empty body.
		String ret = "";
		try {
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// Reads the whole body. The charset comes from the response content type when one
				// is given, otherwise the library's default.
				ret = EntityUtils.toString(entity);
			}
		} catch (ClientProtocolException e) {
			Log.e("HttpUtils", "", e);
		} catch (IOException e) {
			Log.e("HttpUtils", "", e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return ret;
	}

}
