/*
 * Web page activity that points WebViewActivity at the locally kept promotion file.
 */
package org.quadarix.gnotes.promotion;

import android.os.Bundle;

import org.quadarix.gnotes.WebViewActivity;

/**
 * The recommended-apps page kept by PromotionWebCache. The caller names where it was opened from
 * in "intent_start_from".
 */
public class PromotionAppStoreActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Put on the intent before super.onCreate, so the path is already there during
        // WebViewActivity's creation.
        getIntent().putExtra("record_index", PromotionWebCache.getCacheFile(this).getAbsolutePath());
        super.onCreate(savedInstanceState);
    }
}
