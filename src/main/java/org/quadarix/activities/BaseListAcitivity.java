/*
 * List screen base with the same promo, activeCount and analytics lifecycle bookkeeping as
 * BaseAcitivity. It also takes the application's database helper at creation and keeps it in
 * noteStore for subclasses.
 */
package org.quadarix.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.Analytics;
import org.quadarix.gnotes.analytics.FlurryWrapper;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.analytics.PromoWrapper;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;

public class BaseListAcitivity extends AppCompatActivity {

    protected GNotesApplication app = null;
    protected GNotesDatabaseHelper noteStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = (GNotesApplication)getApplication();
        // Read before super.onCreate, so noteStore is already set for any subclass or framework
        // code that runs during creation.
        noteStore = app.getDatabase();
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onPause() {
        super.onPause();
        PromoWrapper.stopPromo(this);
        if(app != null){
            // Paired with the increment in onResume, so each shown screen raises activeCount by
            // one while it is resumed.
            app.activeCount--;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PromoWrapper.startPromo(this);
        if(app != null){
            app.activeCount++;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryWrapper.stopFlurry(this);
        GoogleAnalyticsHelper.reportActivityStop();
    }
}
