/*
 * Runs the note list screen. Once the activity exists it sets up a collection view, a floating add
 * menu, an undo bar and a swipe-refresh layout, and hands each a small listener object that holds
 * this fragment. Every load goes through updateContent. It asks the listener for the current
 * request, resolves it through the NoteNavigator, picks list or grid layout, and passes the cursor
 * to the collection view along with the matching empty-state text. The listener must be set before
 * onResume, because updateContent reads it at once.
 */
package org.quadarix.gnotes.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.note.NoteItem;
import org.quadarix.gnotes.framework.model.list.NoteListProvider;
import org.quadarix.gnotes.framework.model.list.NoteListRequest;
import org.quadarix.gnotes.framework.navigation.NoteNavigator;
import org.quadarix.gnotes.framework.view.notelist.ActivityProvider;
import org.quadarix.gnotes.swiperefresh.SwipeRefreshController;
import org.quadarix.gnotes.undo.UndoBarController;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.gnotes.util.ViewUtils;
import org.quadarix.widget.GNotesSwipeRefreshLayout;
import org.quadarix.widget.menu.FloatingActionMenu;
import org.quadarix.widget.noteList.NoteListCollectionView;
import org.quadarix.widget.noteList.headView.EmptyHeadView;
import org.quadarix.widget.noteList.headView.HeadViewManager;

public class NoteListFragment extends Fragment
        implements ActivityProvider {

    /**
     * Created when the fragment is constructed, so it posts to that thread's looper; it carries
     * both the delayed menu runnable and the pending runnable.
     */
    Handler handler = new Handler();
    /**
     * Read by refreshIfIdle and reset to false in onDestroy; while it is true, refreshIfIdle
     * leaves the swipe-refresh indicator running.
     */
    AtomicBoolean pending = new AtomicBoolean(false);
    /**
     * True from onResume until onPause.
     */
    boolean resumed = false;
    Runnable pendingRunnable = new NoteListSyncStopRunnable(this);

    /**
     * Posted with a 300 ms delay by postDelayedRefresh.
     */
    private Runnable refreshRunnable = new NoteListShowMenuRunnable(this);

    NoteNavigator listPresenter;
    Activity activity;
    View rootView;
    private View emptyListView;
    private View loginLayout;
    private View emptyDescriptionLayout;

    FloatingActionMenu addMenu;
    NoteListCollectionView collectionView;
    NoteListActions listener;

    /**
     * Null until onActivityCreated, which is why onResume and onPause check it before use.
     */
    private UndoBarController touchHelper;

    SwipeRefreshController refreshHelper;
    private HeadViewManager headViewManager;

    private TextView emptyTitle;
    private TextView emptyDescription;
    private AppCompatImageView emptyIcon;

    /**
     * The arguments are an empty Bundle; nothing is read back from them in this class.
     */
    public static NoteListFragment newInstance() {
        NoteListFragment fragment = new NoteListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public final void setListener(NoteListActions listener) {
        this.listener = listener;
    }

    /**
     * Reads from the adapter, so it only works after onActivityCreated has found collectionView.
     */
    public final Map<String, NoteItem> getSelections() {
        return collectionView.getAdapter().getSelections();
    }

    @Override
    public final Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept here because onActivityCreated and updateContent use it for theme colours, strings
        // and the head view.
        activity = getActivity();

        listPresenter = new NoteNavigator(this);

        headViewManager = new HeadViewManager();
        // The head view built from this manager is attached only when the list has more than four
        // rows; see updateContent.
        headViewManager.registerCallback(new NoteListHeadViewCallback(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_note_list,
                container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views are looked up here rather than in onCreateView, so every view field stays null
        // until the activity is created.
        addMenu = (FloatingActionMenu) rootView.findViewById(R.id.add_task_btn);

        collectionView = (NoteListCollectionView) rootView.findViewById(R.id.collectionView);
        emptyListView = rootView.findViewById(R.id.note_list_empty__list);
        loginLayout = rootView.findViewById(R.id.empty_login_layout);
        emptyDescriptionLayout = rootView.findViewById(R.id.empty_description_layout);

        emptyIcon = (AppCompatImageView) rootView.findViewById(R.id.empty_icon);
        emptyTitle = (TextView) rootView.findViewById(R.id.title);
        emptyDescription = (TextView) rootView.findViewById(R.id.description);

        collectionView.setHasFixedSize(true);
        // This empty view is the layout whose icon, title, description and login parts
        // updateContent fills in.
        collectionView.setEmptyView(emptyListView);
        collectionView.setItemClickListener(new NoteListItemClickListener(this));
        collectionView.setItemLongClickListener(new NoteListLongClickListener(this));
        collectionView.setSelectableCallback(new NoteListSelectionListener(this));

        AppCompatButton loginButton = (AppCompatButton) emptyListView.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new NoteListMenuClickListener(this));
        // The button background is built from the theme's primary colour and the
        // black_alpha_6_light colour.
        ViewUtils.setStateBackground(loginButton,
                ThemeHelper.getColorPrimary(activity),
                getResources().getColor(R.color.black_alpha_6_light));

        addMenu.allowHiddenByScroll(true);
        addMenu.setClosedOnTouchOutside(true);
        addMenu.setOnMenuButtonClickListener(new NoteListDrawerClickListener(this));
        addMenu.setOnMenuButtonLongClickListener(new NoteListLongClickListener(this));

        View noteButton = addMenu.findViewById(R.id.add_note);
        noteButton.setOnClickListener(new NoteListTextButtonListener(this));

        View todoButton = addMenu.findViewById(R.id.add_checklist);
        todoButton.setOnClickListener(new NoteListChecklistButtonListener(this));

        // The menu button starts hidden, and onPause hides it again.
        addMenu.hideMenuButton(false);

        touchHelper = new UndoBarController(rootView, activity);
        touchHelper.setListener(new NoteListEventListener(this));

        GNotesSwipeRefreshLayout refreshLayout = (GNotesSwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshHelper = new SwipeRefreshController(refreshLayout);
        // The refresh layout is given the collection view it wraps.
        refreshLayout.setRecyclerView(collectionView);
        refreshLayout.setOnRefreshListener(new NoteListSwipeRefreshListener(this));
        refreshLayout.setOnSwipeDisableListener(new NoteListSwipeDisableListener(this));
    }

    /**
     * Stops the swipe-refresh indicator when pending is false; when pending is true it does
     * nothing.
     */
    public final void refreshIfIdle() {
        if (!pending.get()) {
            refreshHelper.stopRefreshing();
        }
    }

    public final boolean isRefreshing() {
        return refreshHelper.isRefreshing();
    }

    @Override
    public void onResume() {
        super.onResume();

        resumed = true;

        // Forces a full reload each time the fragment comes to the front.
        updateContent(true);

        if (touchHelper != null) {
            touchHelper.show();
        }

        postDelayedRefresh();
    }

    /**
     * Skipped while the adapter is in select mode. Removing the callback first means calls within
     * 300 ms of each other collapse into one run, timed from the latest call.
     */
    private void postDelayedRefresh() {
        if (!collectionView.getAdapter().isInSelectMode()) {
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 300L);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        resumed = false;

        if (touchHelper != null) {
            touchHelper.dismiss();
        }

        addMenu.hideMenuButton(false);
    }

    @Override
    public void onDestroy() {
        // The refresh listener and the pending runnable are removed, and pending is cleared,
        // before the collection view is released.
        refreshHelper.clearRefreshListener();

        handler.removeCallbacks(pendingRunnable);
        pending.set(false);

        collectionView.release();

        super.onDestroy();
    }

    /**
     * Passes force=true to the collection view; reloadSilently below passes false.
     */
    public final void reload() {
        updateContent(true);
    }

    public final void reloadSilently() {
        updateContent(false);
    }

    // Reloads only when the given attachment is one the adapter is downloading.
    public final void reloadIfDownloadingAttachment(long attachmentId) {
        if (collectionView.getAdapter().isDownloadingAttachment(attachmentId)) {
            updateContent(true);
        }
    }

    /**
     * force is passed unchanged to notifyDataChanged.
     */
    private void updateContent(boolean force) {
        NoteListRequest request = listener.getDataSource();
        NoteListProvider provider = listPresenter.setListIdentifier(request);
        int columnCount = provider.getColumnCount();
        // A column count of 1 gives the list style; any other value, such as 2, gives the grid
        // style.
        collectionView.changeLayerStyle(columnCount == 1 ? NoteListCollectionView.LayerStyle.LIST : NoteListCollectionView.LayerStyle.GRID);

        Cursor cursor = provider.getCursor();

        // Five rows get the manager's head view; four rows or a null cursor get an EmptyHeadView.
        if (cursor != null && cursor.getCount() > 4) {
            collectionView.setHeadView(headViewManager.build(activity));
        } else {
            collectionView.setHeadView(new EmptyHeadView());
        }
        collectionView.notifyDataChanged(cursor, provider.getDisplayMode(), provider.isAscending(), force);

        // With search enabled, the empty view shows an icon, title and description and hides the
        // login part; otherwise only the login part is visible.
        if (provider.isSearchEnabled()) {
            // A category identifier gets the not-found texts, with the request's title in the
            // description; any other identifier gets the add-note prompt.
            if (provider.getIdentifier().isCategory()) {
                emptyIcon.setImageResource(ThemeHelper.getEmptySearchIconRes(activity));
                emptyTitle.setText(R.string.note_not_found);
                emptyDescription.setText(activity.getString(R.string.tag_not_note_found, request.getTitle()));
            } else {
                emptyIcon.setImageResource(ThemeHelper.getEmptyNoteListViewRes(activity));
                emptyTitle.setText(R.string.add_note);
                emptyDescription.setText(R.string.empty_text_note_list);
            }

            emptyDescriptionLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
        } else {
            emptyDescriptionLayout
                    .setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves select mode, drops every selection and lets scrolling hide the add button again. It
     * then re-posts the delayed runnable that postDelayedRefresh skips while in select mode.
     */
    public final void exitSelectMode() {
        collectionView.getAdapter().setInSelectMode(false);
        collectionView.getAdapter().clearSelections();
        addMenu.allowHiddenByScroll(true);
        postDelayedRefresh();
    }

    /**
     * Hides the add button and stops scrolling from toggling it; exitSelectMode turns that
     * scrolling behaviour back on.
     */
    public final void hideAddButton() {
        addMenu.hideMenuButton(true);
        addMenu.allowHiddenByScroll(false);
    }

    /**
     * Returns the undo bar controller's answer for the event; onActivityCreated must have run
     * first.
     */
    public final boolean handleTouch(MotionEvent event) {
        return touchHelper.handleTouch(event);
    }

    public final void resetHelper() {
        touchHelper.show();
    }

    /**
     * Returns true only when the menu was open and has been toggled shut, which tells the caller
     * the event was used.
     */
    public final boolean closeMenuIfOpen() {
        if (addMenu.isOpened()) {
            addMenu.toggle(true);

            return true;
        }
        return false;
    }

    public final View getRootView() {
        return rootView;
    }


}
