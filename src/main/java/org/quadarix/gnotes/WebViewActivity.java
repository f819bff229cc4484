package org.quadarix.gnotes;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import org.quadarix.activities.CommonActivity;

public class WebViewActivity extends CommonActivity {

  private WebView webView;

  private String currentUrl;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    // With no intent or an empty path, the activity shows a toast and finishes without setting any
    // content.
    if (intent == null || TextUtils.isEmpty(intent.getStringExtra("record_index"))) {
      Toast.makeText(this, "Not Found", Toast.LENGTH_SHORT).show();
      this.finish();
    } else {
      String index = intent.getStringExtra("record_index");
      webView = new WebView(this);
      webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
      webView.getSettings().setJavaScriptEnabled(true);
      currentUrl = "file://" + index;
      webView.loadUrl(currentUrl);
      webView.setWebViewClient(new WebViewLinkClient(this));
      WebViewActivityHolder holder = new WebViewActivityHolder(this);
      webView.addJavascriptInterface(holder, "GoBack");
      setContentView(webView);
    }
  }

  @Override
  public void onBackPressed() {
    // Back moves through the WebView history only after it has left the starting URL. On the start
    // page, back leaves the activity.
    if (!TextUtils.equals(webView.getUrl(), currentUrl) && webView.canGoBack()) {
      webView.goBack();
    } else {
      super.onBackPressed();
    }
  }
}
