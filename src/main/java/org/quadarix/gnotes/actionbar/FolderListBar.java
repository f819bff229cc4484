/*
 * Adds the folder list layout to a given Toolbar and exposes setters for navigation, the title and
 * the add-folder button. Each setter looks its view up in the toolbar on every call.
 */
package org.quadarix.gnotes.actionbar;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.util.ViewUtils;
import org.quadarix.widget.IconTextView;

public final class FolderListBar {
    private Toolbar toolbar;
    
    public FolderListBar(Activity activity, Toolbar toolbar) {
        this.toolbar = toolbar;
        
        LayoutInflater inflater =  activity.getLayoutInflater();
        // The view is inflated with a null parent, so the toolbar supplies default layout params
        // when it is added.
        View view = inflater.inflate(R.layout.action_bar_folder_list_layout, null);
        
        toolbar.addView(view);
    }
    
    public void setNavigationListener(View.OnClickListener listener) {
        toolbar.setNavigationOnClickListener(listener);
    }
    
    public void setTitleRes(int titleRes) {
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(titleRes);
    }
    
    public void setAddFolderIcon() {
        IconTextView view = (IconTextView) toolbar.findViewById(R.id.add_folder);
        // The add-folder icon comes from a string resource, not a drawable.
        ViewUtils.setTextRes(view, R.string.ic_svg_tag_add);
    }
    
    public void setAddFolderListener(View.OnClickListener listener) {
        // Only the listener is set here; the icon needs a separate setAddFolderIcon call.
        View v = toolbar.findViewById(R.id.add_folder);
        v.setOnClickListener(listener);
    }
}
