/*
 * Lets the user reorder the rows of a ListView by dragging them. A touch-down on a row's icon area
 * at its right edge copies the row into a bitmap and shows it in a separate floating window. Later
 * move events reposition that window, resize rows to show where the item would land, and scroll
 * the list near its edges. On up or cancel the floating window is removed, the drop listener is
 * told the source and target adapter positions, and row heights are reset. onInterceptTouchEvent
 * must start the drag, because onTouchEvent handles drag events only while dragView is non-null.
 * Values stored through putPosition are excluded both as drag sources and as drop targets.
 */
package org.quadarix.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.HashMap;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;

public class TouchInterceptor extends ListView {

    private static final String logTag = TouchInterceptor.class.getSimpleName();

    private DropListener onDropListener;
    private OnRemoveListener onRemoveListener;
    private GestureDetector gestureDetector;

    private OnDragStartListener onDragStartListener;

    /**
     * Floating copy of the dragged row, added to the window manager. It is non-null only while a
     * drag is shown, and onTouchEvent uses that to choose drag handling.
     */
    ImageView dragView;

    private WindowManager windowManager;
    private WindowManager.LayoutParams dragLayoutParams;

    /**
     * Adapter position of the row the drag started on. dragPosition is the current target; both
     * are set to the touched row when a drag starts.
     */
    private int dragSrcPosition;
    private int dragPosition;

    /**
     * Distance from the row's top to the finger, so the floating copy keeps the same grip point.
     * dragRawOffsetY is screen y minus list y, which turns list coordinates into window
     * coordinates.
     */
    private int dragTouchOffsetY;
    private int dragRawOffsetY;

    /**
     * Bitmap shown in dragView; stopDragging recycles it and clears this field.
     */
    private Bitmap dragBitmap;

    private final int touchSlop;

    /**
     * Reused for every rect query during touch handling instead of allocating a new one.
     */
    Rect tempRect = new Rect();

    /**
     * Y thresholds for auto-scroll in list coordinates. At drag start they are widened around the
     * touch point by the slop and capped at one third and two thirds of the list height. For
     * example, with y 50, slop 16 and height 900, upScrollBound is 34, so a drag starting near the
     * top does not scroll at once.
     */
    private int upScrollBound;
    private int downScrollBound;
    private int listHeight;

    private static final int ItemNormal = 0;
    private static final int ItemUpdate = 1;

    /**
     * Compared against ItemNormal and ItemUpdate. In update mode the floating view fades as it
     * moves right, and a release far to the right rebuilds the list instead of reporting a drop.
     */
    private int dragMode = -1;

    /**
     * A touch-down on this adapter position is left to normal list handling.
     */
    private int lastTouchPosition = -1;

    /**
     * Pixel heights read from resources. Rows return to normalHeight, and the row at the drop
     * target grows to expandedHeight to open a gap.
     */
    private int normalHeight;

    private int expandedHeight;

    /**
     * Only the values are used: each value is an adapter position that can be neither dragged nor
     * dropped onto.
     */
    private HashMap<Integer, Integer> positionMap;

    public TouchInterceptor(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        Resources resources = getResources();
        normalHeight = resources.getDimensionPixelSize(R.dimen.normal_height);
        expandedHeight = resources
                .getDimensionPixelSize(R.dimen.expanded_height);
        positionMap = new HashMap<Integer, Integer>();
    }

    public TouchInterceptor(Context context, AttributeSet attribs) {
        super(context, attribs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        Resources resources = getResources();
        normalHeight = resources.getDimensionPixelSize(R.dimen.normal_height);
        expandedHeight = resources
                .getDimensionPixelSize(R.dimen.expanded_height);

        positionMap = new HashMap<Integer, Integer>();
    }

    public final void clearPositionMap() {
        positionMap.clear();
    }

    /**
     * A repeated key replaces the position stored earlier under it, which makes that earlier
     * position usable again.
     */
    public final void putPosition(int position, int value) {
        positionMap.put(position, value);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The gesture detector is created once, lazily, and only when a remove listener exists and
        // dragMode is normal.
        if (onRemoveListener != null && gestureDetector == null
                && dragMode == ItemNormal) {
            gestureDetector = new GestureDetector(getContext(),
                    new DragGestureListener(this));
        }

        // Drag handling applies only when a start or drop listener is set; otherwise interception
        // is left to ListView.
        if (onDragStartListener != null || onDropListener != null) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                int itempos = pointToPosition(x, y);
                // A touch outside any row, or on lastTouchPosition, falls through to default
                // interception.
                if (itempos == AdapterView.INVALID_POSITION) {
                    break;
                } else {
                    if (itempos == lastTouchPosition) {
                        break;
                    }
                }
                // getChildAt counts visible children only, so the adapter position is turned into
                // a child index. The map values are compared with adapter positions, here and
                // during a move.
                int currentPosition = itempos - getFirstVisiblePosition();
                // positions held in the map are not draggable
                for (Integer positionKey : positionMap.keySet()) {
                    Integer position = positionMap.get(positionKey);
                    if (itempos == position.intValue()) {
                        return super.onInterceptTouchEvent(ev);
                    }
                }

                ViewGroup item = (ViewGroup) getChildAt(currentPosition);
                dragTouchOffsetY = y - item.getTop();
                // Raw y minus local y: raw 400 and local 250 give 150, which is later added to
                // list coordinates to place the floating window.
                dragRawOffsetY = ((int) ev.getRawY()) - y;
                // A row without this handle view never starts a drag.
                View dragHandle = item.findViewById(R.id.icon);
                if (dragHandle != null) {
                    // The handle width comes from its drawing rect. A 480-pixel row with a
                    // 64-pixel handle accepts x above 416.
                    Rect r = tempRect;
                    dragHandle.getDrawingRect(r);

                    // dragging starts only when touched on the handle area at the right edge
                    if (x > item.getWidth() - r.right * 1) {
                        // The drawing cache supplies the row's current look. A null cache ends the
                        // call without intercepting and without a drag.
                        item.setDrawingCacheEnabled(true);
                        Bitmap bitmap = item.getDrawingCache();
                        if (bitmap == null) {
                            return false;
                        }

                        bitmap = Bitmap.createBitmap(bitmap);
                        // Any floating view still present from an earlier drag is removed before
                        // the new one is added.
                        stopDragging();

                        // The floating window is neither focusable nor touchable, so touches go on
                        // reaching this list. It is placed at the top, translucent, with no window
                        // animation.
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                        params.gravity = Gravity.TOP;
                        params.x = 0;
                        // y minus the grip offset is the row's top in the list; adding
                        // dragRawOffsetY converts it to screen coordinates.
                        params.y = y - dragTouchOffsetY + dragRawOffsetY;
                        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                        params.format = PixelFormat.TRANSLUCENT;
                        params.windowAnimations = 0;
                        ImageView v = new ImageView(getContext());
                        v.setBackgroundColor(getContext().getResources()
                                .getColor(R.color.dragndrop_background));
                        v.setImageBitmap(bitmap);
                        dragBitmap = bitmap;

                        // Kept in a field so that move events can call updateViewLayout on the
                        // floating view.
                        windowManager = (WindowManager) getContext()
                                .getSystemService("window");
                        windowManager.addView(v, params);
                        dragView = v;
                        dragLayoutParams = params;

                        // At the start the source and the target are the same row.
                        dragPosition = itempos;
                        dragSrcPosition = dragPosition;

                        listHeight = getHeight();
                        int touchSlop = this.touchSlop;
                        upScrollBound = Math.min(y - touchSlop, listHeight / 3);
                        downScrollBound = Math.max(y + touchSlop,
                                listHeight * 2 / 3);

                        // Returns false without calling the superclass, so the list's own
                        // interception does not see this down event.
                        return false;
                    }
                    // A touch on the row outside the handle leaves no drag view, so onTouchEvent
                    // falls back to normal list handling.
                    dragView = null;
                }
                break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Ends a drag from outside the touch flow: removes the floating view and restores row heights,
     * only if a drag is shown.
     */
    protected final void stopDrag() {
        if (dragView != null) {
            stopDragging();
            resetItemHeights(false);
        }
    }

    /**
     * Restores every visible row to normalHeight and makes it visible. On reaching the first
     * missing child, it lays the list out once more and goes on only if new children appeared.
     * With canRemove it first sets the same adapter again and restores the first visible position
     * and its top offset, so the rows are rebuilt from adapter data without a jump.
     */
    private void resetItemHeights(boolean canRemove) {
        for (int i = 0; true; i++) {
            View item = getChildAt(i);
            if (item == null) {
                // now it's safe to clean up
                if (canRemove) {
                    int position = getFirstVisiblePosition();
                    int y = getChildAt(0).getTop();
                    setAdapter(getAdapter());
                    setSelectionFromTop(position, y);
                }
                layoutChildren(); // force children to be recreated where needed
                item = getChildAt(i);

                if (item == null) {
                    break;
                }
            }
            ViewGroup.LayoutParams itemlp = item.getLayoutParams();
            AppLog.debug(logTag, "height:" + itemlp.height + "itemHeight:"
                    + normalHeight);
            itemlp.height = normalHeight;
            item.setLayoutParams(itemlp);
            item.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = true;

        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        if ((onDragStartListener != null || onDropListener != null)
                && dragView != null) {
            int action = ev.getAction();
            switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The floating view's width is read before stopDragging clears dragView.
                Rect r = tempRect;
                dragView.getDrawingRect(r);
                stopDragging();
                // In update mode a release past three quarters of that width rebuilds the list;
                // for example, a width of 480 means x above 360. Any other release reports the
                // drop.
                if (dragMode == ItemUpdate
                        && ev.getX() > r.right * 3 / 4) {
                    resetItemHeights(true);
                } else {
                    // A drop is reported only for a target inside the adapter range; with 10 items
                    // that is 0 to 9.
                    if (onDropListener != null && dragPosition >= 0
                            && dragPosition < getCount()) {
                        onDropListener.onDrop(dragSrcPosition, dragPosition);
                    }
                    resetItemHeights(false);
                }
                break;
            }

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {

                int x = (int) ev.getX();
                int y = (int) ev.getY();
                if (dragMode == ItemUpdate) {
                    // fade the dragged view out towards the right edge
                    int dragRight = dragView.getWidth();
                    // Alpha stays 1 over the left half and falls linearly to 0 at the right edge.
                    // With width 400 and x 300, it is (400-300)/200 = 0.5.
                    float f = 1.0F;
                    if (x > dragRight / 2) {
                        f = (dragRight - x) / (float) (dragRight / 2);
                    }
                    dragLayoutParams.alpha = f;
                }
                // The floating window follows the finger and keeps the grip offset.
                dragLayoutParams.y = y - dragTouchOffsetY + dragRawOffsetY;
                windowManager.updateViewLayout(dragView, dragLayoutParams);

                // The probe point lies 32 px above the top of the dragged copy, at the list's
                // horizontal middle. The children are scanned bottom-up, and the first hit rect
                // that contains the point gives the row under the drag.
                int offset = 32;
                int pos = y - dragTouchOffsetY - offset;
                int itemWidth = getWidth() / 2;
                int i = 0;
                Rect r = tempRect;

                for (i = getChildCount() - 1; i >= 0; i--) {
                    getChildAt(i).getHitRect(r);
                    if (r.contains(itemWidth, pos)) {
                        break;
                    }
                }

                int tempPosition = -1;

                if (i >= 0) {
                    tempPosition = i + getFirstVisiblePosition();
                    // A hit at or above the source maps to the next position. With source 5, a
                    // probe over the row at position 3 gives target 4.
                    if (tempPosition <= dragSrcPosition) {
                        tempPosition = tempPosition + 1;
                    }
                } else {
                    // With no row hit, a point above the list targets position 0. A point below
                    // the last row leaves -1, and the move is ignored.
                    if (pos < 0) {
                        tempPosition = 0;
                    }
                }

                if (tempPosition < 0) {
                    break;
                }

                // A blocked target is ignored, and the previous target and layout stay.
                boolean positionValid = true;
                for (Integer positionKey : positionMap.keySet()) {
                    Integer position = positionMap.get(positionKey);
                    if (tempPosition == position.intValue()) {
                        positionValid = false;
                        break;
                    }
                }
                if (!positionValid) {
                    break;
                }

                // Rows are resized only on down or when the target changed, not on every move.
                if (action == MotionEvent.ACTION_DOWN
                        || tempPosition != dragPosition) {
                    dragPosition = tempPosition;
                    // Child index of the gap row, shifted one further down when dragging below the
                    // source.
                    int visiblePosition = dragPosition - getFirstVisiblePosition();

                    if (dragPosition > dragSrcPosition) {
                        visiblePosition = visiblePosition + 1;
                    }
                    // collapse the source item and open a gap at the drop target
                    View dragSrcView = getChildAt(dragSrcPosition
                            - getFirstVisiblePosition());
                    int j = 0;
                    while (true) {
                        View view = getChildAt(j);
                        if (view == null) {
                            break;
                        }

                        // For the source row: hidden if the target is the source, otherwise shrunk
                        // to 1 px. The gap row expands unless the target is the last adapter
                        // position.
                        int height = normalHeight;
                        int visibility = View.VISIBLE;

                        if (view.equals(dragSrcView)) {
                            if (dragPosition == dragSrcPosition) {
                                visibility = View.INVISIBLE;
                            } else {
                                height = 1;
                            }
                        } else if (j == visiblePosition
                                && dragPosition < getCount() - 1) {
                            height = expandedHeight;
                        }
                        ViewGroup.LayoutParams lp = view.getLayoutParams();
                        lp.height = height;
                        view.setLayoutParams(lp);
                        view.setVisibility(visibility);
                        j++;
                    }
                }
                // Once the finger passes a third of the height, the widened bounds fall back to
                // the fixed thirds. With height 900, upScrollBound becomes 300.
                if (y >= listHeight / 3) {
                    upScrollBound = listHeight / 3;
                }
                if (y <= listHeight * 2 / 3) {
                    downScrollBound = listHeight * 2 / 3;
                }
                // Outer half of a scroll zone gives speed 16, inner half gives 4. With height 900
                // and downScrollBound 600, y above 750 gives 16, and 601 to 750 gives 4.
                int speed = 0;
                if (y > downScrollBound) {
                    if (y > (listHeight + downScrollBound) / 2) {
                        speed = 16;
                    } else {
                        speed = 4;
                    }
                } else if (y < upScrollBound) {
                    if (y < upScrollBound / 2) {
                        speed = -16;
                    } else {
                        speed = -4;
                    }
                }
                // Scrolls by reselecting the row at the vertical middle, or a point further down
                // if the middle hits no row, with its top moved by minus speed pixels.
                if (speed != 0) {
                    int scrollPosition = pointToPosition(0, listHeight / 2);
                    if (scrollPosition == AdapterView.INVALID_POSITION) {
                        scrollPosition = pointToPosition(0, listHeight / 2
                                + getDividerHeight() + 64);
                    }
                    View v = getChildAt(scrollPosition - getFirstVisiblePosition());
                    if (v != null) {
                        int pixels = v.getTop();
                        setSelectionFromTop(scrollPosition, pixels - speed);
                    }
                }
                break;
            }
            }
        } else {
            // Without an active drag, ListView handles the event.
            result = super.onTouchEvent(ev);
        }
        return result;
    }

    /**
     * Hides and removes the floating view and recycles its bitmap. Does nothing for whichever of
     * the two is already null.
     */
    private void stopDragging() {
        AppLog.debug(logTag, "stopDragging ..." + dragView);
        if (dragView != null) {

            dragView.setVisibility(View.GONE);
            WindowManager wm = (WindowManager) getContext().getSystemService(
                    Context.WINDOW_SERVICE);
            wm.removeView(dragView);
            dragView.setImageDrawable(null);

            dragView = null;
        }
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
    }

    /**
     * Setting a drop listener enables drag handling. The listener receives source and target
     * adapter positions.
     */
    public final void setOnDropListener(DropListener listener) {
        onDropListener = listener;
    }
}
