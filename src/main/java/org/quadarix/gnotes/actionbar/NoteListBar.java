/*
 * Sets up the note list toolbar and keeps its indicators in step with app state. The constructor
 * inflates the layout and menu and caches the views and menu items. bindModel then fills the title
 * and sets menu visibility from preferences, lock settings, promotion and subscription state, and
 * setSyncState swaps between the progress bar, the error view and the sync button. Clicks on
 * views, menu items and navigation are forwarded to an optional NoteListListener.
 */
package org.quadarix.gnotes.actionbar;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.framework.model.list.NoteListRequest;
import org.quadarix.gnotes.sync.SyncService;
import org.quadarix.gnotes.util.ViewUtils;
import org.quadarix.gnotes.password.ProState;
import org.quadarix.gnotes.prefs.AppPreferences;
import org.quadarix.gnotes.promotion.PromotionManager;
import org.quadarix.widget.IconTextView;
import org.quadarix.widget.LockPatternUtils;

public final class NoteListBar implements View.OnClickListener {
    private Toolbar toolbar;
    
    private TextView titleView;
    
    private ProgressBar progressBar;
    private TextView syncErrorView;
    
    /**
     * The inline sync control. When the subscription has expired it is hidden and syncItem in the
     * menu is shown instead.
     */
    private IconTextView syncButton;
    
    private MenuItem viewTypeItem;
    private MenuItem listViewTypeItem;
    private MenuItem lockItem;
    private MenuItem promotionItem;
    
    private MenuItem syncItem;
    
    /**
     * Optional: every forwarding path, here and in the helper listener classes, checks it for null
     * first.
     */
    NoteListListener listener;
    
    public NoteListBar(AppCompatActivity activity) {
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        
        LayoutInflater inflater =  activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.action_bar_note_list_layout, null);
        toolbar.addView(view);
        
        toolbar.setNavigationOnClickListener(new NoteListNavListener(this));
        
        titleView = (TextView) toolbar.findViewById(R.id.title);
        progressBar = (ProgressBar) toolbar.findViewById(R.id.progress);
        syncErrorView = (TextView) toolbar.findViewById(R.id.sync_error);
        
        syncButton = (IconTextView) toolbar.findViewById(R.id.sync);
        syncButton.setOnClickListener(this);
        // The sync view and the sync menu item share R.id.sync. View clicks land in onClick and
        // menu clicks in NoteListMenuListener.
        toolbar.findViewById(R.id.search).setOnClickListener(this);
        toolbar.findViewById(R.id.sync_error).setOnClickListener(this);
        
        toolbar.inflateMenu(R.menu.menu_gnotes_list);
        
        toolbar.setOnMenuItemClickListener(new NoteListMenuListener(this));
        
        Menu menu = toolbar.getMenu();
        viewTypeItem = menu.findItem(R.id.view_type);
        lockItem = menu.findItem(R.id.lock);
        promotionItem = menu.findItem(R.id.promotion);
        
        listViewTypeItem = menu.findItem(R.id.list_view_type);
        syncItem = menu.findItem(R.id.sync);
    }
    
    public void bindModel(NoteListRequest folder) {
        String title = folder.getTitle();
        ViewUtils.setText(titleView, title);
        
        boolean expand = folder.isExpanded();
        
        setViewTypeTitle(AppPreferences.getInstance().getDisplayBy());
        updateListViewTypeMenu();
        
        LockPatternUtils utils = new LockPatternUtils(GNotesApplication.getInstance());
        // The lock item shows only when a pattern or passcode is enabled and either app lock is on
        // or the folder is expanded. For example, passcode on, app lock off and folder collapsed
        // hides it.
        lockItem.setVisible(
                (AppPreferences.getInstance().isLockApplication() || expand)
                && (utils.isLockPatternEnabled()
                        || utils.isLockPasscodeEnabled()));
        
        promotionItem.setVisible(PromotionManager.getInstance().shouldShowPromotion());
        
        if (ProState.getInstance().isSubscriptionExpired()) {
            syncButton.setVisibility(View.GONE);
            syncItem.setVisible(true);
        } else {
            syncButton.setVisibility(View.VISIBLE);
            syncItem.setVisible(false);
        }
        
        // A sync already in progress overrides the button visibility set just above by switching
        // to the progress bar.
        if (SyncService.getInstance().isSynchronizing()) {
            setSyncState(0);
        }
    }

    /**
     * Only display mode 1 shows this item. Its title depends on whether the list shows content:
     * title-only when it does, abstract otherwise.
     */
    public void updateListViewTypeMenu() {
        int displayBy = AppPreferences.getInstance().getDisplayBy();
        if (displayBy == 1) {
            listViewTypeItem.setVisible(true);
            if (AppPreferences.getInstance().isNoteListDisplayContent()) {
                listViewTypeItem.setTitle(R.string.show_title_only);
            } else {
                listViewTypeItem.setTitle(R.string.show_abstract);
            }
        } else {
            listViewTypeItem.setVisible(false);
        }
    }

    public void setListener(NoteListListener listener) {
        this.listener = listener;
    }

    /**
     * Mode 1 gets the thumbnail-view title, and every other value gets the list-view title.
     */
    public void setViewTypeTitle(int displayBy) {
        if (displayBy == 1) {
            viewTypeItem.setTitle(R.string.option_menu_thumbnail_view);
        } else {
            viewTypeItem.setTitle(R.string.option_menu_listview);
        }
    }

    /**
     * Only states 0, 3, 4 and 5 change anything; other values leave all three views as they are.
     * State 0 shows only the progress bar and 5 only the error view. States 3 and 4 hide both and
     * show the sync button unless the subscription has expired.
     */
    public void setSyncState(int state) {
        switch(state) {
        case 0: {
            progressBar.setVisibility(View.VISIBLE);
            syncErrorView.setVisibility(View.GONE);
            syncButton.setVisibility(View.GONE);
            break;
        }
        case 3: {
            progressBar.setVisibility(View.GONE);
            syncErrorView.setVisibility(View.GONE);
            syncButton.setVisibility(ProState.getInstance().isSubscriptionExpired() ? View.GONE : View.VISIBLE);
            break;
        }
        case 4: {
            progressBar.setVisibility(View.GONE);
            syncErrorView.setVisibility(View.GONE);
            syncButton.setVisibility(ProState.getInstance().isSubscriptionExpired() ? View.GONE : View.VISIBLE);
            break;
        }
        case 5: {
            progressBar.setVisibility(View.GONE);
            syncErrorView.setVisibility(View.VISIBLE);
            syncButton.setVisibility(View.GONE);
            break;
        }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.sync_error: {
            if (listener != null) {
                listener.onSyncErrorClick();
            }
            break;
        }
        case R.id.sync: {
            if (listener != null) {
                listener.onSyncClick();
            }
            break;
        }
        case R.id.search: {
            if (listener != null) {
                listener.onSearchClick();
            }
            break;
        }
        }
    }
}
