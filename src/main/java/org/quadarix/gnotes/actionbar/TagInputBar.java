/*
 * Turns the activity's Toolbar into a tag input field with a clear button and a tinted done icon
 * as navigation. Edits are reported through TagInputTextWatcher to an optional TagInputCallback.
 * The clear button empties the field and hides the keyboard, and navigation finishes the activity.
 */
package org.quadarix.gnotes.actionbar;

import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.gnotes.util.ViewUtils;

public final class TagInputBar {
    
    private Toolbar toolbar;
    
    /**
     * Package-private so the clear, navigation and text-watcher helpers can reach these views and
     * the listener.
     */
    EditText tagInput;
    View clearButton;
    
    TagInputCallback listener;
    
    public TagInputBar(AppCompatActivity activity) {
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        
        LayoutInflater inflater =  activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.actionbar_note_tags_input_layout, null);
        
        tagInput = (EditText) view.findViewById(R.id.tag_input);
        clearButton = view.findViewById(R.id.clear_btn);
        
        toolbar.addView(view);
        toolbar.setNavigationOnClickListener(new TagInputNavListener(this, activity));
        
        Drawable navDrawable = ViewUtils.getTintedDrawable(R.drawable.ic_done_light, 
                ThemeHelper.getIconColorPrimary(activity));
        toolbar.setNavigationIcon(navDrawable);
        
        clearButton.setOnClickListener(new TagInputClearListener(this));
        // The listener is still null at this point, so the watcher forwards text only after
        // setTagListener has been called.
        tagInput.addTextChangedListener(new TagInputTextWatcher(this));
    }

    public void setTagListener(TagInputCallback listener) {
        this.listener = listener;
    }

    public void setTagText(String tagText) {
        ViewUtils.setText(tagInput, tagText);
    }

    public void hideInput() {
        ViewUtils.hideKeyboard(tagInput);
    }

    public void showKeyboard() {
        // The keyboard is requested after a 300 ms delay instead of at once.
        ViewUtils.showKeyboardDelayed(this.tagInput, 300);
    }
}
