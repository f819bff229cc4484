/*
 * Builds and drives the note detail toolbar. It inflates a custom layout into the activity's
 * Toolbar, switches between a title bar, a recording bar and a search bar, and routes clicks to a
 * NoteDetailListener. Menu and navigation clicks pass through small helper classes that read the
 * listener field directly. The attachment button lazily builds one popup of attachment kinds, and
 * selections come back through PopupCallBack. Back handling closes the search bar first and then
 * the popup.
 */
package org.quadarix.gnotes.actionbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.quadarix.common.adapter.BaseListAdapter;
import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.helper.SearchBar;
import org.quadarix.gnotes.helper.SearchListener;
import org.quadarix.gnotes.permission.Permission;
import org.quadarix.gnotes.permission.PermissionHelper;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.gnotes.util.ViewUtils;
import org.quadarix.widget.GNotesPopupController;

public final class NoteDetailBar implements View.OnClickListener {
    private Activity activity;
    private Toolbar toolbar;
    
    /**
     * Holds the title and the attachment and camera buttons; it is visible outside edit mode.
     */
    private View actionBarView;
    private TextView titleView;
    
    /**
     * Shown in edit mode in place of actionBarView. Clicking it leaves edit mode and reports a
     * record click.
     */
    private View recordView;
    private TextView recordTime;
    
    private SearchBar findView;
    
    /**
     * Created on the first attachment click and reused afterwards, so its width, anchor and
     * offsets come from that first click.
     */
    private GNotesPopupController popupController;
    /**
     * Package-private so the menu, navigation and popup helper classes can reach it.
     */
    NoteDetailListener listener;
    
    public NoteDetailBar(AppCompatActivity activity, NoteDetailListener listener) {
        this.activity = activity;
        this.listener = listener;
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        
        LayoutInflater inflater =  activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.action_bar_layout_note_detail, null);
        
        toolbar.addView(view);
        
        recordView = toolbar.findViewById(R.id.record_view);
        actionBarView = toolbar.findViewById(R.id.action_bar_view);
        
        recordTime = (TextView) recordView.findViewById(R.id.record_time);
        titleView = (TextView) actionBarView.findViewById(R.id.title);
        
        actionBarView.findViewById(R.id.title_layout).setOnClickListener(this);
        actionBarView.findViewById(R.id.ic_attachment).setOnClickListener(this);
        actionBarView.findViewById(R.id.ic_camera).setOnClickListener(this);
        recordView.setOnClickListener(this);
        
        findView = new SearchBar(toolbar.findViewById(R.id.find_view));
        
        // The menu is inflated first, and the bar then starts outside edit mode, showing the title
        // and a tinted back arrow.
        setupMenu();
        setEditMode(false);
    }
    
    private void setupMenu() {
        toolbar.inflateMenu(R.menu.menu_gnotes_detail);
        toolbar.setOnMenuItemClickListener(new NoteDetailMenuListener(this));
        toolbar.setNavigationOnClickListener(new NoteDetailNavListener(this));
        
        // When a sync account is present, the tag item is removed from the menu.
        if (GNotesApplication.getInstance().getAccount().hasSyncAccount()) {
            toolbar.getMenu().removeItem(R.id.tag);
        }
    }

    public void setDetailModel(SearchListener listener) {
        findView.setSearchListener(listener);
    }

    /**
     * Strips the toolbar down to the search bar: it clears the query, hides the title and record
     * bars, empties the menu, and hides the search bar's navigation buttons when saveTask is true.
     */
    public void resetToBrowse(boolean saveTask) {
        findView.setShowNavButtons(!saveTask);
        findView.showQuery("");
        ViewUtils.setVisibility(actionBarView, View.GONE);
        ViewUtils.setVisibility(recordView, View.GONE);
        
        Drawable navDrawable = ViewUtils.getTintedDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha, 
                ThemeHelper.getIconColorPrimary(activity));
        
        toolbar.setNavigationIcon(navDrawable);
        toolbar.hideOverflowMenu();
        // The menu is cleared here, so handleBackPress has to call setupMenu to bring it back.
        toolbar.getMenu().clear();
        
        if (listener != null) {
            listener.onEditExit();
        }
    }

    public boolean handleBackPress() {
        boolean result = false;
        
        // The toolbar goes back only when hide() returns true. Then the menu is re-inflated and
        // edit mode is restored from the listener.
        if (findView.hide()) {
            setupMenu();
            
            setEditMode(listener.isEditable());
            
            if (listener != null) {
                listener.onEditEnter();
            }
            
            result = true;
        }
        
        return result;
    }

    public boolean isSearching() {
        return findView.isShowing();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.title_layout: {
            if (listener != null) {
                listener.onTitleClick();
            }
            break;
        }
        case R.id.ic_attachment: {
            // Without storage permission the click ends here, before any popup is built.
            if (!PermissionHelper.checkPermissions(this.activity, Permission.WRITE_EXTERNAL_STORAGE)) {
                return;
            }
            Context context = toolbar.getContext();
            
            if (popupController == null) {
                // Only five of the eight kinds are offered. The list order defines the index
                // PopupCallBack receives.
                ArrayList<AttachType> items = new ArrayList<AttachType>();
                
                items.add(AttachType.PHOTO);
                items.add(AttachType.RECORDER);
                items.add(AttachType.HANDWRITE);
                items.add(AttachType.GRAFFITI);
                items.add(AttachType.ATTACH);
                
                float maxWidth = measureMaxWidth(items, context);
                
                popupController = new GNotesPopupController(context);
                
                BaseListAdapter<AttachType> adapter = new BaseListAdapter<AttachType>(
                        context, items, R.layout.add_attach_select_item, new AttachTypeBinder(this));
                popupController.setItemAdapter(adapter);
                popupController.setItemViewWidth(maxWidth);
                popupController.setAnchorView(v);
                popupController.setCallBack(new PopupCallBack(this, items));
                
                // Offsets use the button's size at the first click. For example, width 48, height
                // 48, margin 8 and maxWidth 200 give a horizontal offset of 48 - 200 - 8 = -160
                // and a vertical offset of 8 - 48 = -40.
                int buttonHeight = v.getHeight();
                int buttonWidth = v.getWidth();
                int margin = context.getResources().getDimensionPixelSize(R.dimen.popup_margin);
                
                int xOffset = (int) maxWidth;
                
                popupController.setHorizontalOffset(buttonWidth - xOffset - margin);
                popupController.setVerticalOffset(margin - buttonHeight);
            }
            
            popupController.show();
            break;
        }
        case R.id.record_view: {
            // Leaving edit mode swaps the record bar back to the title bar before the listener
            // reacts.
            setEditMode(false);
            listener.onRecordClick();
            break;
        }
        case R.id.ic_camera: {
            if (!PermissionHelper.checkPermissions(this.activity, Permission.WRITE_EXTERNAL_STORAGE)) {
                return;
            }
            listener.onCameraClick();
            break;
        }
        }
    }

    /**
     * Returns the popup row width in pixels: the widest label at the option text size, plus the
     * icon size, three horizontal margins and the external margin.
     */
    private static float measureMaxWidth(final ArrayList<AttachType> items, final Context context) {
        float maxWidth;
        
        // An empty list yields WRAP_CONTENT (-2) as a float instead of a pixel width.
        if (items.size() == 0) {
            maxWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            float text_size;
            float icon_size;
            
            Resources resources = context.getResources();
            
            icon_size = resources.getDimension(R.dimen.option_item_icon_size);
            text_size = resources.getDimension(R.dimen.option_item_text_size);
            
            TextView text = new TextView(context);
            // The size is set in raw pixels because getDimension already returns pixels.
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
            
            maxWidth = 0;
            
            for (int i = 0; i < items.size(); i++) {
                CharSequence res = resources.getText(items.get(i).labelRes);
                float width = text.getPaint().measureText(res.toString());
                
                if (width > maxWidth) {
                    maxWidth = width;
                }
            }
            
            float param = resources.getDimension(R.dimen.option_item_horizontal_margin);
            
            // For example, a widest label of 120, icon 24 and margin 16 give 120 + 24 + 48 = 192
            // before the external margin is added.
            maxWidth = maxWidth + icon_size + param * 3;
            maxWidth += resources.getDimension(R.dimen.attach_option_item_external_margin);
        }
        
        return maxWidth;
    }

    public void setTitleText(String title) {
        ViewUtils.setText(titleView, title);
    }

    public void setRecordTime(String recordingTime) {
        ViewUtils.setText(recordTime, recordingTime);
    }

    /**
     * Edit mode shows the record bar and removes the navigation icon. Leaving edit mode restores
     * the title bar and a back arrow tinted with the theme's primary icon color.
     */
    public void setEditMode(boolean edit) {
        if (edit) {
            ViewUtils.setVisibility(actionBarView, View.GONE);
            ViewUtils.setVisibility(recordView, View.VISIBLE);
            toolbar.setNavigationIcon(null);
        } else {
            ViewUtils.setVisibility(actionBarView, View.VISIBLE);
            ViewUtils.setVisibility(recordView, View.GONE);
            
            Drawable navDrawable = ViewUtils.getTintedDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha, 
                    ThemeHelper.getIconColorPrimary(activity));
            toolbar.setNavigationIcon(navDrawable);
        }
    }

    public void updateChecklistItem(Constants.Kind kind) {
        // Expects the checklist item to be in the current menu. After resetToBrowse clears the
        // menu, findItem finds nothing until setupMenu runs again.
        MenuItem item_checklist = toolbar.getMenu().findItem(R.id.checklist);
        
        if (kind == Constants.Kind.CHECKLIST) {
            item_checklist.setTitle(R.string.plain_text);
        } else {
            item_checklist.setTitle(R.string.checklist);
        }
    }
    
    /**
     * Returns true when the back press was used, either by closing the search bar or by dismissing
     * a showing popup, and false when neither applied.
     */
    public boolean dismissPopup() {
        boolean result = false;
        
        if (!handleBackPress()) {
            if (popupController == null) {
                result = false;
            } else if (popupController.isShowing()) {
                popupController.dismiss();
                result = true;
            } else {
                result = false;
            }
        } else {
            result = true;
        }
        
        return result;
    }
}
