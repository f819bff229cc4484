/*
 * About screen with rows for checking for updates, recommending the app and visiting the website.
 * The static helpers take the screen as an argument so that the click listener classes can run
 * these actions. A pending update check is cancelled when the screen is destroyed.
 */
package org.quadarix.gnotes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import org.quadarix.activities.CommonPreferenceActivity;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.gnotes.util.SystemUtils;

public class GNotesPreferencesSubAbout extends CommonPreferenceActivity {
    static final String logTag = GNotesPreferencesSubAbout.class.getSimpleName();
    /**
     * Only read here in onDestroy, where a non-null task is cancelled with interruption.
     */
    CheckUpdateTask checkUpdateTask;

    /**
     * Builds a plain-text send intent from string resources and shows it through a chooser, so the
     * user picks the target app each time.
     */
    static void shareApp(GNotesPreferencesSubAbout about) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.EMAIL", new String[]{""});
        intent.putExtra("android.intent.extra.SUBJECT", about.getString(R.string.recommend_gnotes));
        intent.putExtra("android.intent.extra.TEXT", about.getResources().getString(R.string.share_content));
        intent.setType("text/plain");
        about.startActivity(Intent.createChooser(intent, about.getString(R.string.recommend_gnotes)));
    }

    static void openWebsite(GNotesPreferencesSubAbout about) {
        // The URL is https plus the current account's server domain, the same text onCreate shows
        // as the row summary.
        CommonUtils.startActivitySafely(about,
                new Intent("android.intent.action.VIEW", Uri.parse("https://" + GNotesApplication.getInstance().getAccount().getServerDomain())),
                R.string.cannot_find_browser);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.gnotes_preferences_about);

        PreferenceScreen update = (PreferenceScreen) findPreference("prefkey_check_update");
        // The summary joins the fixed text and the installed version name with one space.
        update.setSummary(getString(R.string.preferences_check_update_summary) + " "
                + SystemUtils.getVersionName(this));
        update.setOnPreferenceClickListener(new CheckUpdateClickListener(this));

        findPreference("prefkey_share_app").setOnPreferenceClickListener(new RecommendClickListener(this));

        Preference website = findPreference("prefkey_visit_official_website");
        website.setOnPreferenceClickListener(new WebsiteClickListener(this));
        website.setSummary("https://" + GNotesApplication.getInstance().getAccount().getServerDomain());
        preferenceBar.setTitleText(getString(R.string.preferences_about_title));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press finishes the screen; the event is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancels with interruption before the activity is torn down, so an unfinished check does
        // not outlive the screen.
        if (checkUpdateTask != null) {
            checkUpdateTask.cancel(true);
        }
        super.onDestroy();
    }
}
