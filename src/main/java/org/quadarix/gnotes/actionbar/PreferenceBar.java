/*
 * Adds the preference layout to the activity's Toolbar and caches its title, progress bar and
 * right button. Navigation is handled by PreferenceNavListener.
 */
package org.quadarix.gnotes.actionbar;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.util.ViewUtils;

public final class PreferenceBar {
    private Toolbar toolbar;
    
    private TextView titleView;
    private ProgressBar progressBar;
    private ImageView rightButton;
    
    public PreferenceBar(Activity activity) {
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        
        LayoutInflater inflater =  LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.actionbar_preference_layout, null);
        
        toolbar.addView(view);
        
        // Views are looked up inside the inflated layout rather than the whole toolbar.
        titleView = (TextView) view.findViewById(R.id.title);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        rightButton = (ImageView) view.findViewById(R.id.right_btn);
        
        toolbar.setNavigationOnClickListener(new PreferenceNavListener(this, activity));
    }
    
    public void setDefaultTitle() {
        // The title falls back to the settings string resource.
        ViewUtils.setTextRes(titleView, R.string.settings);
    }
    
    public void setTitleText(String title) {
        ViewUtils.setText(titleView, title);
    }
    
    public void setRightIcon(int iconRes) {
        // Only this method makes the right button visible; nothing here hides it again, and
        // setRightListener leaves visibility unchanged.
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(iconRes);
    }
    
    public void setRightListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }
    
}
