/*
 * Adds the folder edit layout to a given Toolbar and lets the caller set the navigation listener
 * and the right button's icon and click listener.
 */
package org.quadarix.gnotes.actionbar;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;

import org.quadarix.gnotes.R;
import org.quadarix.widget.IconTextView;

public final class FolderEditBar {
    private Toolbar toolbar;
    
    public FolderEditBar(Activity activity, Toolbar toolbar) {
        this.toolbar = toolbar;
        
        LayoutInflater inflater =  activity.getLayoutInflater();
        // The view is inflated with a null parent, so the toolbar gives it default layout params
        // when it is added.
        View view = inflater.inflate(R.layout.action_bar_folder_edit_layout, null);
        
        toolbar.addView(view);
    }
    
    public void setNavigationListener(View.OnClickListener listener) {
        toolbar.setNavigationOnClickListener(listener);
    }
    
    public void setRightButton(int iconRes, View.OnClickListener listener) {
        // The button is looked up on each call, and iconRes goes to setText, so it must be a
        // string resource id.
        IconTextView right_button = (IconTextView) toolbar.findViewById(R.id.right_btn);
        
        right_button.setText(iconRes);
        right_button.setOnClickListener(listener);
    }
}
