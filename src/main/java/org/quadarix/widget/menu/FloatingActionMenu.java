/*
 * Lays out vertically toward the bottom end. The children inflated from the layout become hidden
 * menu items, and a FloatingActionButton created in code is appended below them. toggle flips the
 * opened flag and shows or hides every item, optionally fading them. On attach, the view searches
 * the parent's subtree depth-first for the first RecyclerView and listens to its scrolls until
 * detach. Hiding the button closes an open menu first.
 */
package org.quadarix.widget.menu;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.quadarix.gnotes.R;

/**
 * Floating add button with a menu of item buttons (the children given in the layout) that opens
 * above it. Closed, only the button shows and touches pass through to the views below; open, a
 * touch outside the items closes the menu when that is allowed. When allowed, scrolling the list
 * beside it down hides the button and scrolling up shows it again.
 */
public class FloatingActionMenu extends LinearLayout {

    private FloatingActionButton menuButton;
    private final List<View> menuItems = new ArrayList<View>();
    /**
     * Flipped only by toggle; scroll hiding is ignored while it is true.
     */
    private boolean opened = false;
    private boolean closedOnTouchOutside = false;
    /**
     * Set by allowHiddenByScroll; the default false makes the scroll listener do nothing.
     */
    private boolean hiddenByScroll = false;
    /**
     * Kept so detach removes the listener from the same view it was added to.
     */
    private RecyclerView scrollSource;

    public FloatingActionMenu(Context context) {
        super(context);
        init();
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.END);
        // Created in the constructor, so the button's click listeners can be set even before
        // onFinishInflate adds it to the layout.
        menuButton = new FloatingActionButton(getContext());
        menuButton.setImageResource(R.drawable.ic_widget_note_add);
        menuButton.setContentDescription(getContext().getString(R.string.add_note));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children from the layout are the menu items; the button goes below them.
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            menuItems.add(item);
            item.setVisibility(GONE);
        }
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Added last, so vertical orientation puts it below every item.
        addView(menuButton, lp);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getParent() instanceof ViewGroup) {
            // Searches the parent's whole subtree, not just direct siblings; with no RecyclerView
            // found, scroll hiding has no source.
            scrollSource = findRecyclerView((ViewGroup) getParent());
            if (scrollSource != null) {
                scrollSource.addOnScrollListener(scrollListener);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (scrollSource != null) {
            scrollSource.removeOnScrollListener(scrollListener);
            scrollSource = null;
        }
        super.onDetachedFromWindow();
    }

    private static RecyclerView findRecyclerView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            // Skips any FloatingActionMenu subtree, this one included, so menu items are never
            // searched.
            if (child instanceof ViewGroup && !(child instanceof FloatingActionMenu)) {
                RecyclerView found = findRecyclerView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Does nothing unless hiding is allowed and the menu is closed.
            if (!hiddenByScroll || opened) {
                return;
            }
            // Positive dy means the list content moved up, so the button hides; zero dy changes
            // nothing.
            if (dy > 0) {
                hideMenuButton(true);
            } else if (dy < 0) {
                showMenuButton(true);
            }
        }
    };

    public void allowHiddenByScroll(boolean allow) {
        hiddenByScroll = allow;
    }

    public void setClosedOnTouchOutside(boolean close) {
        closedOnTouchOutside = close;
    }

    public void setOnMenuButtonClickListener(View.OnClickListener listener) {
        menuButton.setOnClickListener(listener);
    }

    public void setOnMenuButtonLongClickListener(View.OnLongClickListener listener) {
        menuButton.setOnLongClickListener(listener);
    }

    public boolean isOpened() {
        return opened;
    }

    public void toggle(boolean animate) {
        opened = !opened;
        for (View item : menuItems) {
            if (animate) {
                // When opening with animation, items start fully transparent and fade to opaque
                // over 150 ms.
                item.setAlpha(opened ? 0f : 1f);
                item.animate().alpha(opened ? 1f : 0f).setDuration(150).start();
            }
            item.setVisibility(opened ? VISIBLE : GONE);
        }
    }

    public void hideMenuButton(boolean animate) {
        if (opened) {
            // An open menu is closed first, so items never show without the button.
            toggle(animate);
        }
        // Already hidden: the menu was still closed above, but the button is left alone.
        if (menuButton.getVisibility() != VISIBLE) {
            return;
        }
        if (animate) {
            // hide and show are FloatingActionButton's own animated transitions; the non-animated
            // path sets visibility directly.
            menuButton.hide();
        } else {
            menuButton.setVisibility(GONE);
        }
    }

    public void showMenuButton(boolean animate) {
        if (menuButton.getVisibility() == VISIBLE) {
            return;
        }
        if (animate) {
            menuButton.show();
        } else {
            menuButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only reached when no item or the button took the touch, that is, outside them.
        if (opened && closedOnTouchOutside) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                toggle(true);
            }
            return true;
        }
        // Returning false when closed, or when outside touches may not close it, lets the touch go
        // to the views below.
        return false;
    }
}
