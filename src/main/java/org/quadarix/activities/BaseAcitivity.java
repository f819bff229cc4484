/*
 * Base screen that ties app-wide bookkeeping to lifecycle events. Resume and pause start and stop
 * promos and move the application's activeCount up and down. Start begins an analytics session,
 * and stop ends it through the Flurry and Google Analytics helpers. The app field is set in
 * onCreate before super.onCreate, so it is ready for anything that runs during creation.
 */
package org.quadarix.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.WindowManager;
import android.support.v7.app.AppCompatActivity;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.Analytics;
import org.quadarix.gnotes.analytics.FlurryWrapper;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.analytics.PromoWrapper;

public class BaseAcitivity extends AppCompatActivity {
    public GNotesApplication app = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The application object must be a GNotesApplication; any other Application subclass makes
        // this cast throw ClassCastException.
        app = (GNotesApplication)getApplication();

        super.onCreate(savedInstanceState);
    }


    /**
     * For screens shown as a dialog over the one below: a see-through window across the width.
     */
    protected void setupWindow() {
        // The transparent background lets the screen below show through. MATCH_PARENT width with
        // WRAP_CONTENT height sizes the window to its content across the full width.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PromoWrapper.stopPromo(this);
        if(app != null){
            // Undoes the increment made in onResume. Paired this way, activeCount reflects how
            // many of these screens are currently resumed.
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
        // The session starts here, but onStop ends it through FlurryWrapper and
        // GoogleAnalyticsHelper directly.
        Analytics.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryWrapper.stopFlurry(this);
        GoogleAnalyticsHelper.reportActivityStop();
    }
}
