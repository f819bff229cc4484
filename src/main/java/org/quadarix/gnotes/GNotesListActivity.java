/*
 * Splash screen that shows an ad before opening NotesListActivity. If AdsManager is not ready it
 * goes straight to the list; otherwise it inflates the splash layout and creates a SplashAD that
 * reports back through the listener methods here. adShown works with onPause and onResume so that
 * dismissal continues only while this activity is in the foreground. Leaving always goes through
 * startMainActivity, which also finishes this activity.
 */
package org.quadarix.gnotes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

import org.quadarix.gnotes.ads.AdsManager;
import org.quadarix.gnotes.ads.AdsPlaceHolderLayout;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;

public class GNotesListActivity extends Activity implements SplashADListener {

    private TextView skipView;
    private AdsPlaceHolderLayout skipLayout;
    private View appLogo;
    private View shadowView;
    /**
     * False while paused. Once set, the next onSplashFinished opens the list instead of waiting.
     */
    public boolean adShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no ad available, no layout is inflated and the list opens at once.
        if(!AdsManager.getInstance().isReady()){
            startMainActivity(true);
        }else {
            setContentView(R.layout.activity_splash);
            ViewGroup container = (ViewGroup) this.findViewById(R.id.splash_container);
            appLogo = findViewById(R.id.app_logo);
            shadowView = findViewById(R.id.shadow);
            skipLayout = (AdsPlaceHolderLayout) this.findViewById(R.id.skip_layout);
            skipLayout.setListener(new ListSplashCallback(this));
            skipView = (TextView) findViewById(R.id.skip_view);
            new SplashAD(this, container, skipView, "YOUR_SPLASH_APP_ID", "YOUR_SPLASH_POS_ID", this, 3000);
            //这里等待ADPresent回调
        }

    }

    /**
     * 广告加载成功，可在此回调中进行加载 splashAD 成功后的一些UI操作
     */
    @Override
    public void onADPresent() {
        AppLog.logError("onADPresent");
        // The logo and skip control stay hidden until an ad is actually present.
        appLogo.setVisibility(View.VISIBLE);
        skipLayout.setVisibility(View.VISIBLE);
        GoogleAnalyticsHelper.sendEvent("ads", "splash_ads", "present");
    }

    /**
     * 广告展示用户点击时触发
     */
    @Override
    public void onADClicked() {
        AppLog.logError("onADClicked");
        GoogleAnalyticsHelper.sendEvent("ads", "splash_ads", "click");
    }

    /**
     * 广告消失
     */
    @Override
    public void onADDismissed() {
        AppLog.logError("onADDismissed");
        onSplashFinished();

    }

    /**
     * 广告加载失败时触发
     */
    @Override
    public void onNoAD(int errorCode) {
        AppLog.logError("onNoAD");
        startMainActivity(true);
    }

    /**
     * 广告倒计时。单位ms
     */
    @Override
    public void onADTick(long millisUntilFinished) {
        // The remaining time is rounded to whole seconds. For example, 2600 ms gives 3 and 2400 ms
        // gives 2.
        skipView.setText(getString(R.string.ads_skip, "" + Math.round(millisUntilFinished / 1000f)));
    }

    /**
     * Passing false adds FLAG_ACTIVITY_NO_ANIMATION to the intent; the fade transition is applied
     * either way.
     */
    private void startMainActivity(boolean checkLicence){
        Intent intent = new Intent(GNotesListActivity.this, NotesListActivity.class);
        if(!checkLicence){
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        GNotesListActivity.this.finish();
    }

    /**
     * If a dismissal arrives while paused (adShown false), it only sets the flag. The next
     * onResume then sees true and opens the list. For example, clicking the ad pauses the
     * activity, the ad is dismissed, and returning to the activity completes the exit.
     */
    private void onSplashFinished(){
        if (adShown) {
            startMainActivity(false);
        } else {
            adShown = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the activity as in the background so that a dismissal arriving now is deferred.
        adShown = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adShown) {
            onSplashFinished();
        }
        // Set after the check, so the first resume after onCreate does not trigger
        // onSplashFinished.
        adShown = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home are consumed so the splash cannot be left before it finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
