/*
 * Shows a scrollable list of adapter rows in a PopupWindow positioned by fixed offsets relative to
 * an anchor view, with an optional header above or below the list. Setters store configuration,
 * then show calls buildDropDown. That method creates the list and its container the first time,
 * measures rows to find the popup height, and returns it. The first show sizes and places the
 * window, and later calls only update it. dismiss drops the list, so the next show builds it
 * again. Touch, scroll and key listeners share one Handler and one DismissRunnable, so they can
 * schedule, cancel or run the same dismissal.
 */
package org.quadarix.gnotes.menu;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.quadarix.gnotes.R;

public class IcsListPopupWindow {

    private Context context;

    PopupWindow popupWindow;

    private ListAdapter adapter;

    DropDownListView dropDownList;

    /**
     * WRAP_CONTENT means the height comes from measuring the rows in buildDropDown; MATCH_PARENT
     * or a fixed pixel value are handled separately in show.
     */
    private int dropDownHeight = LayoutParams.WRAP_CONTENT;

    private int dropDownWidth = LayoutParams.WRAP_CONTENT;

    int maxHeight = Integer.MAX_VALUE;

    private boolean modal;

    private View headerView;

    /**
     * 0 puts the header above the list and 1 below it; any other value adds neither the header nor
     * the list to the container.
     */
    private int headerPosition = 0;

    private View anchorView;

    /**
     * The single dismissal task that the touch interceptor posts with a delay and that ACTION_UP,
     * ACTION_OUTSIDE, scrolling and dismiss remove.
     */
    final DismissRunnable dismissRunnable = new DismissRunnable();

    private final TouchInterceptor touchInterceptor = new TouchInterceptor();

    private final ScrollListener scrollListener = new ScrollListener();

    private final ShowDropDownRunnable showDropDownRunnable = new ShowDropDownRunnable();

    Handler handler = new Handler();

    /**
     * Holds the background padding last read in buildDropDown; show reuses it to place the window
     * vertically (all zeros if no background was ever read).
     */
    private Rect tempRect = new Rect();

    private Drawable selector;

    /** Optional click listener for list items */
    private OnItemClickListener itemClickListener;

    /** Optional selection listener for list items */
    private OnItemSelectedListener itemSelectedListener;

    private int dropDownHorizontalOffset = 0;

    private int dropDownVerticalOffset = 0;

    /**
     * Wall-clock milliseconds of the latest show call.
     */
    long lastShowTime = 0;

    public IcsListPopupWindow(Context context) {
        this(context, null, R.attr.listPopupWindowStyle);
    }

    public IcsListPopupWindow(Context context, AttributeSet attrs,
            int defStyle) {
        this.context = context;
        popupWindow = new PopupWindow(context, attrs, defStyle);
        // Default mode; the scroll listener dismisses on touch scrolling only after
        // setInputMethodNotNeeded has changed this.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }

    private DataSetObserver dataSetObserver;

    public final void setAdapter(ListAdapter adapter) {
        // The observer is created once; on later calls it is detached from the previous adapter
        // before the swap, so the old adapter no longer notifies this popup.
        if (dataSetObserver == null) {
            dataSetObserver = new AdapterDataObserver();
        } else if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // A list that already exists gets the new adapter right away; otherwise buildDropDown
        // applies it when it creates the list.
        if (dropDownList != null) {
            dropDownList.setAdapter(this.adapter);
        }
    }

    public final void resetHeaderPosition() {
        headerPosition = 0;
    }

    /**
     * Once set, nothing here clears it. It changes how the list takes focus only for lists built
     * after this call.
     */
    public final void setModal() {
        this.modal = true;
        popupWindow.setFocusable(true);
    }

    public final void setAnchorView(View anchor) {
        anchorView = anchor;
    }

    public final void setOffsets(int offsetX, int offsetY) {
        dropDownHorizontalOffset = offsetX;
        dropDownVerticalOffset = offsetY;
    }

    public final void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void show() {
        int height = buildDropDown();
        int widthSpec, heightSpec;
        boolean noInputMethod = isInputMethodNotNeeded();
        // Already visible: resize and move the existing window instead of showing it again, and
        // leave its listeners and content view unchanged.
        if (popupWindow.isShowing()) {
            widthSpec = dropDownWidth == LayoutParams.MATCH_PARENT ? LayoutParams.MATCH_PARENT
                    : dropDownWidth;
            if (dropDownHeight == LayoutParams.MATCH_PARENT) {
                // Without an input method the measured height is used; with one, the window fills
                // the parent height.
                heightSpec = (noInputMethod ? height : LayoutParams.MATCH_PARENT);
                if (noInputMethod) {
                    popupWindow.setWindowLayoutMode(dropDownWidth == LayoutParams.MATCH_PARENT ? LayoutParams.MATCH_PARENT
                            : 0, 0);
                } else {
                    popupWindow.setWindowLayoutMode(dropDownWidth == LayoutParams.MATCH_PARENT ? LayoutParams.MATCH_PARENT
                            : 0, LayoutParams.MATCH_PARENT);
                }
            } else {
                heightSpec = dropDownHeight == LayoutParams.WRAP_CONTENT ? height
                        : dropDownHeight;
            }
            popupWindow.setOutsideTouchable(true);
            // Example: vertical offset 800, measured height 300 and padding 10 top and 10 bottom
            // give y = 800 − (300 − 10) = 510, so the popup ends at 810, the offset plus half the
            // padding.
            popupWindow.update(dropDownHorizontalOffset,
                    dropDownVerticalOffset
                            - (height - (tempRect.top + tempRect.bottom) / 2),
                    widthSpec, heightSpec);
        } else {
            if (dropDownWidth == LayoutParams.MATCH_PARENT) {
                widthSpec = LayoutParams.MATCH_PARENT;
            } else {
                // A width or height of 0 given to setWindowLayoutMode means the explicit size set
                // on the window is used instead of a layout mode.
                popupWindow.setWidth(dropDownWidth);
                widthSpec = 0;
            }
            if (dropDownHeight == LayoutParams.MATCH_PARENT) {
                heightSpec = LayoutParams.MATCH_PARENT;
            } else if (dropDownHeight == LayoutParams.WRAP_CONTENT) {
                popupWindow.setHeight(height);
                heightSpec = 0;
            } else {
                popupWindow.setHeight(dropDownHeight);
                heightSpec = 0;
            }
            popupWindow.setWindowLayoutMode(widthSpec, heightSpec);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchInterceptor(touchInterceptor);
            // With clipping off, the window may extend beyond the screen instead of being pushed
            // back inside it.
            popupWindow.setClippingEnabled(false);

            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,
                    dropDownHorizontalOffset,
                    dropDownVerticalOffset
                            - (height - (tempRect.top + tempRect.bottom) / 2));
            // Added only when the window is first shown, because the content view exists only
            // after buildDropDown has set it.
            popupWindow.getContentView().setOnKeyListener(new KeyListener());
            dropDownList.setSelection(ListView.INVALID_POSITION);
            // Hides the row highlight until a real selection; in modal mode this happens only in
            // touch mode.
            if (!modal || dropDownList.isInTouchMode()) {
                forceListLayout();
            }
            if (!modal) {
                // Posted so that the layout is forced a second time on a later pass of the main
                // loop, provided the popup is still showing by then.
                handler.post(showDropDownRunnable);
            }
        }
        lastShowTime = System.currentTimeMillis();
    }

    private int buildDropDown() {
        DropDownListView dropDownList;
        int otherHeights = 0;
        if (this.dropDownList == null) {
            Context context = this.context;
            // A non-modal popup's list claims focus itself (see DropDownListView), since the
            // window is not focusable then.
            dropDownList = new DropDownListView(context, !modal);
            if (selector != null) {
                dropDownList.setSelector(selector);
            }
            dropDownList.setAdapter(adapter);
            dropDownList.setOnItemClickListener(itemClickListener);
            dropDownList.setFocusable(true);
            dropDownList.setFocusableInTouchMode(true);
            dropDownList
                    .setOnItemSelectedListener(new ItemSelectedListener());
            dropDownList.setOnScrollListener(scrollListener);
            // A listener stored in itemSelectedListener replaces the internal one, and then a
            // selection no longer clears listSelectionHidden.
            if (itemSelectedListener != null) {
                dropDownList.setOnItemSelectedListener(itemSelectedListener);
            }
            View hintView = headerView;
            ViewGroup hintContainer;
            if (hintView != null) {
                LinearLayout hintContainer2 = new LinearLayout(context);
                hintContainer = hintContainer2;
                hintContainer2.setOrientation(LinearLayout.VERTICAL);
                // Height 0 with weight 1 gives the list whatever height remains after the header.
                LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, 0, 1.0f);
                switch (headerPosition) {
                case 0:
                    hintContainer2.addView(hintView);
                    hintContainer2.addView(dropDownList, hintParams);
                    break;
                case 1:
                    hintContainer2.addView(dropDownList, hintParams);
                    hintContainer2.addView(hintView);
                    break;
                }
                // The header's measured height plus its margins is counted apart from the rows, so
                // the rows are measured only against the space that is left.
                hintView.measure(MeasureSpec.makeMeasureSpec(dropDownWidth,
                        MeasureSpec.AT_MOST), 0);
                LinearLayout.LayoutParams hintLayoutParams = (LinearLayout.LayoutParams) hintView
                        .getLayoutParams();
                otherHeights = hintView.getMeasuredHeight()
                        + hintLayoutParams.topMargin
                        + hintLayoutParams.bottomMargin;
            } else {
                hintContainer = dropDownList;
            }
            popupWindow.setContentView(hintContainer);
            this.dropDownList = dropDownList;
        } else {
            // Reusing the list keeps the earlier header measurement; the header is not measured
            // again here.
            dropDownList = this.dropDownList;
            final View view = this.popupWindow.getContentView();
            View hintView = headerView;
            if (hintView != null) {
                LinearLayout.LayoutParams hintLayoutParams = (LinearLayout.LayoutParams) hintView
                        .getLayoutParams();
                otherHeights = hintView.getMeasuredHeight()
                        + hintLayoutParams.topMargin
                        + hintLayoutParams.bottomMargin;
            }
        }
        Drawable background = this.popupWindow.getBackground();
        int padding = 0;
        if (background != null) {
            background.getPadding(tempRect);
            padding = tempRect.top + tempRect.bottom;
        }
        int inputMode = this.popupWindow.getInputMethodMode();
        // The space available starts at the vertical offset less the background padding. Example:
        // offset 800 and padding 20 allow 780 px.
        int maxHeight = this.dropDownVerticalOffset;
        if (this.popupWindow.getBackground() != null) {
            this.popupWindow.getBackground().getPadding(tempRect);
            maxHeight -= tempRect.top + tempRect.bottom;
        }
        int height;
        // Example with 780 px available, 40 px of header and 20 px of padding: MATCH_PARENT gives
        // 800; otherwise rows are measured against 740 and, if any height results, 60 is added.
        if (dropDownHeight == LayoutParams.MATCH_PARENT) {
            height = maxHeight + padding;
        } else {
            int listContent = measureContentHeight(maxHeight - otherHeights);
            height = listContent;
            if (listContent > 0)
                height += padding + otherHeights;
            else {
                height += otherHeights;
            }
        }
        return height;
    }

    /**
     * The header is detached from its container so a rebuilt container can add it again. Clearing
     * dropDownList makes the next show build a new list, and the pending delayed dismissal is
     * cancelled.
     */
    public final void dismiss() {
        popupWindow.dismiss();
        if (headerView != null) {
            ViewParent vp = headerView.getParent();
            if (vp instanceof ViewGroup) {
                ((ViewGroup) vp).removeView(headerView);
            }
        }
        popupWindow.setContentView(null);
        dropDownList = null;
        handler.removeCallbacks(dismissRunnable);
    }

    public final void setInputMethodNotNeeded() {
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
    }

    public final void forceListLayout() {
        DropDownListView list = dropDownList;
        if (list != null) {
            // The flag makes DropDownListView report touch mode, so the relayout draws no
            // selection highlight.
            list.listSelectionHidden = true;
            list.requestLayout();
        }
    }

    public final boolean isShowing() {
        return popupWindow.isShowing();
    }

    final boolean isInputMethodNotNeeded() {
        return popupWindow.getInputMethodMode() == PopupWindow.INPUT_METHOD_NOT_NEEDED;
    }

    public final ListView getListView() {
        return dropDownList;
    }

    private class DismissRunnable implements Runnable {

        @Override
        public void run() {
            dismiss();
        }

    }

    private class ShowDropDownRunnable implements Runnable {
        @Override
        public void run() {
            // Skipped if the popup was dismissed between posting and running.
            if (isShowing()) {
                forceListLayout();
            }
        }

    }

    private class ItemSelectedListener implements OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {
            // A real row selection makes the highlight visible again.
            if (position != ListView.INVALID_POSITION) {
                DropDownListView dropDownList = IcsListPopupWindow.this.dropDownList;
                if (dropDownList != null) {
                    dropDownList.listSelectionHidden = false;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    private class KeyListener implements OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Keys are handled only while a row is selected. Every key is then consumed, except
            // Enter or D-pad center releasing when the selected row's view can't be found.
            if (IcsListPopupWindow.this.dropDownList != null
                    && IcsListPopupWindow.this.dropDownList.getSelectedView() != null) {

                switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        final int position = dropDownList
                                .getSelectedItemPosition();
                        // Child views are indexed from the first visible row, so position 7 with
                        // row 5 at the top is child 2.
                        View listview = dropDownList
                                .getChildAt(position
                                        - dropDownList.getFirstVisiblePosition());
                        if (listview != null) {
                            dropDownList.performItemClick(listview, position,
                                    dropDownList.getSelectedItemId());
                            dismiss();
                        } else {
                            return false;
                        }
                    }
                }
                return true;
            }
            return false;
        }

    }

    /**
     * Both callbacks are empty; the popup's size is recomputed only when show runs again.
     */
    private class AdapterDataObserver extends DataSetObserver {

        @Override
        public void onChanged() {
        }

        @Override
        public void onInvalidated() {
        }

    }

    public void setWidth(int width) {
        this.dropDownWidth = width;
    }

    private class ScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Starting to drag the list closes the popup at once, but only when the input method
            // mode is not INPUT_METHOD_NEEDED and content is set.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                    && IcsListPopupWindow.this.popupWindow.getInputMethodMode() != PopupWindow.INPUT_METHOD_NEEDED
                    && IcsListPopupWindow.this.popupWindow.getContentView() != null) {
                IcsListPopupWindow.this.handler
                        .removeCallbacks(IcsListPopupWindow.this.dismissRunnable);
                IcsListPopupWindow.this.dismissRunnable.run();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }
    }

    private class TouchInterceptor implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();
            // A press inside the popup schedules dismissal after 250 ms and a release cancels it,
            // so only a press held that long closes it. A touch outside closes it at once.
            // Returning false lets the popup handle the event as usual.
            if (action == MotionEvent.ACTION_DOWN
                    && IcsListPopupWindow.this.popupWindow != null
                    && IcsListPopupWindow.this.popupWindow.isShowing()
                    && (x >= 0 && x < IcsListPopupWindow.this.popupWindow
                            .getWidth())
                    && (y >= 0 && y < IcsListPopupWindow.this.popupWindow
                            .getHeight())) {
                IcsListPopupWindow.this.handler.postDelayed(
                        IcsListPopupWindow.this.dismissRunnable, 250);
            } else if (action == MotionEvent.ACTION_UP) {
                IcsListPopupWindow.this.handler
                        .removeCallbacks(IcsListPopupWindow.this.dismissRunnable);
            } else if (action == MotionEvent.ACTION_OUTSIDE) {
                IcsListPopupWindow.this.handler
                        .removeCallbacks(IcsListPopupWindow.this.dismissRunnable);
                IcsListPopupWindow.this.dismissRunnable.run();
            }
            return false;
        }
    }

    /**
     * Adds the list padding, then each row's measured height and a divider between rows, and stops
     * at maxHeight. Example: padding 8, three 48 px rows and 2 px dividers give 156; with a
     * maximum of 100 the sum reaches 106 at the second row, so 100 is returned.
     */
    private int measureContentHeight(int maxHeight) {
        final ListAdapter adapter = this.adapter;
        int height;
        if (adapter != null) {
            height = dropDownList.getListPaddingTop()
                    + dropDownList.getListPaddingBottom();
            int dividerHeight = dropDownList.getDividerHeight() > 0
                    && dropDownList.getDivider() != null ? dropDownList
                    .getDividerHeight() : 0;
            // With an empty adapter N is −1, the loop is skipped, and only the list padding is
            // returned.
            final int N = adapter.getCount() - 1;
            for (int i = 0; i <= N; i++) {
                // A new view is requested for every row (no view is recycled), only to measure it;
                // it is not kept.
                View child = adapter.getView(i, null, dropDownList);
                // The constructor sets this hint to 0, so the step runs only if the hint was
                // changed later.
                if (dropDownList.getCacheColorHint() != 0) {
                    child.setDrawingCacheBackgroundColor(dropDownList
                            .getCacheColorHint());
                }
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) child
                        .getLayoutParams();
                if (params == null) {
                    params = new android.widget.AbsListView.LayoutParams(
                            android.widget.AbsListView.LayoutParams.MATCH_PARENT,
                            android.widget.AbsListView.LayoutParams.WRAP_CONTENT,
                            0);
                    child.setLayoutParams(params);
                }
                // A parent spec of 0 is UNSPECIFIED with size 0, so the row's own width parameter
                // decides its width.
                int wSpec = ViewGroup.getChildMeasureSpec(0, dropDownList
                        .getPaddingLeft()
                        + dropDownList.getPaddingRight(), params.width);
                // A row with a fixed positive height is measured at exactly that height;
                // MATCH_PARENT or WRAP_CONTENT rows are measured without a limit.
                final int hSpec = params.height > 0 ? MeasureSpec
                        .makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0,
                                MeasureSpec.UNSPECIFIED);
                child.measure(wSpec, hSpec);
                if (i > 0) {
                    height += dividerHeight;
                }

                height += child.getMeasuredHeight();
                if (height >= maxHeight) {
                    height = maxHeight;
                    break;
                }
            }
        } else {
            height = dropDownList.getListPaddingTop()
                    + dropDownList.getListPaddingBottom();
        }
        return height;
    }

    /**
     * The popup's list. Unless the popup is modal it takes the focus to itself, so rows show as
     * selected while the anchor keeps the window focus; listSelectionHidden hides that selection
     * until a row is really selected.
     */
    private static class DropDownListView extends ListView {

        /**
         * Set by forceListLayout and cleared when a row is really selected.
         */
        boolean listSelectionHidden;

        /**
         * True when the popup is not modal; each focus query below then answers true whatever the
         * real focus is.
         */
        private final boolean hijackFocus;

        DropDownListView(Context context, boolean hijackFocus) {
            super(context, null, android.R.attr.dropDownListViewStyle);
            this.hijackFocus = hijackFocus;
            setCacheColorHint(0);
        }

        @Override
        public boolean isInTouchMode() {
            // While the selection is hidden, reporting touch mode keeps the ListView from drawing
            // a selection.
            return (hijackFocus && listSelectionHidden) || super.isInTouchMode();
        }

        @Override
        public boolean hasWindowFocus() {
            return hijackFocus || super.hasWindowFocus();
        }

        @Override
        public boolean isFocused() {
            return hijackFocus || super.isFocused();
        }

        @Override
        public boolean hasFocus() {
            return hijackFocus || super.hasFocus();
        }
    }
}
