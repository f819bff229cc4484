/*
 * Draws a horizontal strip of adapter item views laid out in one LinearLayout, showing a window of
 * visibleItems of them shifted by currentItem and a pixel scrollOffset. Back and forward arrows
 * appear when more items lie on either side. onMeasure rebuilds the container from the adapter on
 * each pass and sizes the view from the first item's width; onDraw translates the canvas so only
 * the current window shows. Touch events track a pressed item through a delayed PressRunnable,
 * click it on release if setClickPending marked it, and then pass every event to a
 * WheelGestureHandler. doScroll applies pixel distances and snaps currentItem to whole items.
 */
package org.quadarix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.log.Logger;
import org.quadarix.gnotes.util.DisplayUtils;

public class WheelHorizontalView extends View {

    /**
     * When true, press handling is skipped, but events still reach the gesture handler.
     */
    boolean locked;

    /**
     * The constructor overwrites both paddings from styled attributes, defaulting to 0.
     * getPaddingTop and getPaddingBottom return them.
     */
    private int topPadding = 7;

    private int bottomPadding = 11;

    private int backgroundRes = android.R.color.transparent;

    /**
     * Child under the current press; up and cancel clear it.
     */
    private View pressedView;

    int itemBackground = android.R.color.transparent;

    private LinearLayout container;

    WheelAdapter adapter;

    /**
     * Index of the leftmost shown item. scrollOffset is the extra pixel shift added to the draw
     * translation.
     */
    int currentItem = 0;

    /**
     * getItemWidth recomputes this from the view width once no item width is known.
     */
    int visibleItems = 3;

    int scrollOffset;

    /**
     * Cached item width; 0 means not yet known.
     */
    private int itemWidth = 0;

    /**
     * hasNext and hasPrevious decide which arrows onDraw paints.
     */
    boolean hasNext = false;

    boolean hasPrevious = false;

    WheelGestureHandler gestureHandler;

    private Drawable forwardArrow;

    private Drawable backArrow;

    private PressRunnable pressRunnable = null;

    private List observers;

    /**
     * Set through setClickPending and cleared by cancelPress. A release performs a click only
     * while it is set.
     */
    boolean clickPending;

    WheelDataObserver dataObserver = new DefaultWheelDataObserver(this);

    private Context context;

    public WheelHorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        observers = new LinkedList();

        // Styleable indices 0 and 1 are read as top and bottom padding.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelHorizontalView);
        topPadding = a.getDimensionPixelSize(0, 0);
        bottomPadding = a.getDimensionPixelSize(1, 0);
        a.recycle();

        forwardArrow = context.getResources().getDrawable(
                R.drawable.gta_action_view_fwd);
        backArrow = context.getResources().getDrawable(
                R.drawable.gta_action_view_back);
        this.context = context;
        // Built after the dataObserver field initializer has run, so the handler receives a
        // non-null observer.
        gestureHandler = new WheelGestureHandler(getContext(), dataObserver);
    }

    public WheelHorizontalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * With 10 items and 3 visible, 7 items can scroll: currentItem 7 or more clears hasNext, and
     * currentItem 0 clears hasPrevious. With 3 or fewer items, both are cleared.
     */
    void updateScrollBounds() {
        if (adapter != null) {
            hasNext = true;
            hasPrevious = true;
            int itemsToScroll = adapter.getItemsCount() - visibleItems;
            if (itemsToScroll <= 0) {
                hasNext = false;
                hasPrevious = false;
            } else if (currentItem >= itemsToScroll) {
                hasNext = false;
            } else if (currentItem <= 0) {
                hasPrevious = false;
            }
        }
    }

    /**
     * Tries, in order, the cached width, the first child's width (then cached), and otherwise the
     * view width split into slots of 60dp, at least one. A 360 px view where 60dp is 120 px gives
     * 3 items of 120 px. A zero view width yields 0.
     */
    int getItemWidth() {
        int w = 0;
        if (itemWidth != 0) {
            w = itemWidth;
        } else if (container != null && container.getChildAt(0) != null) {
            itemWidth = container.getChildAt(0).getWidth();
            w = itemWidth;
        } else {
            if (getWidth() != 0) {
                visibleItems = Math.max(1, getWidth()
                        / DisplayUtils.dpToPx(context, 60.0F));
            }
            w = getWidth() / visibleItems;
        }
        return w;
    }

    // Moves the wheel by the given pixel distance, snapping to whole items.
    static void doScroll(WheelHorizontalView view, int delta) {
        // For example, with width 100, currentItem 2 and 10 items with 3 visible, a delta of 130
        // moves to item 1 and leaves an offset of 30. A delta of 170 has a remainder above half an
        // item, so it snaps to item 0 with offset -30.
        view.scrollOffset += delta;
        int width = view.getItemWidth();
        int count = view.scrollOffset / width;
        int position = view.currentItem - count;
        // One past the last index that can be the leftmost shown item.
        int maxPosition = Math.max(1, view.adapter.getItemsCount() - view.visibleItems + 1);
        int remainder = view.scrollOffset % width;
        // A remainder of at most half an item is ignored; a larger one moves one more item in its
        // direction.
        if (Math.abs(remainder) <= width / 2) {
            remainder = 0;
        }
        // Past either end, count is clamped so the leftover offset keeps the excess, and the
        // matching arrow flag is cleared.
        if (position < 0) {
            count = view.currentItem;
            view.hasPrevious = false;
            position = 0;
        } else if (position >= maxPosition) {
            count = view.currentItem - maxPosition + 1;
            position = maxPosition - 1;
            view.hasNext = false;
        } else if (position > 0 && remainder > 0) {
            position--;
            count++;
            view.hasPrevious = true;
            view.hasNext = true;
        } else if (position < maxPosition - 1 && remainder < 0) {
            position++;
            count--;
            view.hasPrevious = true;
            view.hasNext = true;
        }

        int offset = view.scrollOffset;
        if (position != view.currentItem) {
            if (view.adapter != null && view.adapter.getItemsCount() != 0) {
                int itemsCount = view.adapter.getItemsCount();
                if (position >= 0 && position < itemsCount
                        && position != view.currentItem) {
                    view.scrollOffset = 0;
                    view.currentItem = position;
                    view.invalidate();
                }
            }
        } else {
            view.invalidate();
        }

        // Whole items already applied to currentItem are subtracted, leaving only the sub-item
        // pixel offset.
        view.scrollOffset = offset - count * width;
        // Wraps large offsets: with width 300, an offset of 700 becomes 700 % 300 + 300 = 400.
        if (view.scrollOffset > view.getWidth()) {
            view.scrollOffset = view.scrollOffset % view.getWidth()
                    + view.getWidth();
        }
    }

    @Override
    protected void onMeasure(int origWidthMeasureSpec,
            int heightMeasureSpec) {

        int w = 0;
        int h;

        int origWidth = View.MeasureSpec.getMode(origWidthMeasureSpec);
        int widthMeasure = View.MeasureSpec.getSize(origWidthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // The container is reused, but its children are rebuilt from the adapter on every measure
        // pass.
        if (container != null) {
            container.removeAllViews();
        } else if (container == null) {
            container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.HORIZONTAL);
        }

        if (adapter != null) {
            final int cur = adapter.getItemsCount();

            for (int i = 0; i < cur; i++) {
                View w1 = null;
                // One adapter view is added per valid index; getItemWidth is called first to fill
                // its cached width if possible.
                if (adapter != null && adapter.getItemsCount() != 0 && isValidPosition(i)) {
                    getItemWidth();
                    w1 = adapter.getItemView();
                }

                if (w1 != null) {
                    container.addView(w1);
                    continue;
                }
            }
        }
        layoutContainer(getWidth(), getHeight());
        updateScrollBounds();
        setBackgroundResource(backgroundRes);
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The first measure gives the container's natural height for the available height.
        container.measure(MeasureSpec.makeMeasureSpec(0, 0),
                MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED));

        int containerHeight = container.getMeasuredHeight();

        // Unless heightMode matches the first constant, the height is content plus both paddings,
        // at least the suggested minimum. It is capped at heightSize when heightMode matches the
        // second constant: content 40 with paddings 7 and 11 gives 58, reduced to 50 if heightSize
        // is 50.
        if (heightMode != 1073741824) {
            h = containerHeight + topPadding + bottomPadding;
            h = Math.max(h, getSuggestedMinimumHeight());
            if (heightMode == -2147483648 && heightSize < h) {
                h = heightSize;
            }
        } else {
            h = heightSize;
        }

        // Measures again with the exact inner height so the children fill it.
        container.measure(MeasureSpec.makeMeasureSpec(0, 0),
                MeasureSpec.makeMeasureSpec(h - (topPadding + bottomPadding),
                        MeasureSpec.EXACTLY));

        // A non-exact width is the first child's measured width times visibleItems, for example
        // 120 × 3 = 360, capped by the AT_MOST size.
        if (origWidth == MeasureSpec.EXACTLY) {
            w = widthMeasure;
        } else {
            if (container != null && container.getChildAt(0) != null) {
                itemWidth = container.getChildAt(0).getMeasuredWidth();
            }
            w = itemWidth * visibleItems;
            w = Math.max(w, getSuggestedMinimumWidth());
            if (origWidth == MeasureSpec.AT_MOST) {
                w = Math.min(w, widthMeasure);
            }
        }
        setMeasuredDimension(w, h);

    }

    private boolean isValidPosition(int position) {
        return adapter != null && adapter.getItemsCount() > 0 && position >= 0
                && position < adapter.getItemsCount();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean result = true;
        // When disabled or without an adapter, the event is reported as handled and nothing else
        // happens.
        if (isEnabled() && adapter != null) {
            switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (pressedView != null) {
                    pressedView = null;
                }
                if (container != null) {
                    if (locked) {
                        break;
                    }
                    // The slot index is x divided by the item width, so x 250 with width 120 gives
                    // slot 2, offset by currentItem.
                    int child = (int) e.getX() / getItemWidth();
                    if (isValidPosition(currentItem + child)) {
                        View view = container.getChildAt(child + currentItem);
                        Logger.verbose("WheelHorizontalView", "child = " + view);
                        if (pressRunnable == null) {
                            pressRunnable = new PressRunnable(this,
                                    view);
                        } else {
                            pressRunnable.setView(view);
                        }
                        // The PressRunnable runs after 60 ms unless cancelPress removes it first.
                        postDelayed(pressRunnable, 60L);
                        pressedView = view;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (locked) {
                    break;
                }
                if (pressedView != null) {
                    if (clickPending) {
                        pressedView.performClick();
                    }
                    cancelPress();
                    pressedView.setBackgroundColor(Color.TRANSPARENT);
                    invalidate();
                    pressedView = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (locked) {
                    break;
                }
                if (pressedView != null) {
                    cancelPress();
                    pressedView.setBackgroundColor(Color.TRANSPARENT);
                    invalidate();
                    pressedView = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Asks the parent not to intercept, so the wheel keeps receiving horizontal drags.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                if (pressedView != null) {
                    boolean _isHandled = true;
                    if (!locked) {
                        int x = (int) e.getX();
                        int y = (int) e.getY();

                        // The press is cancelled when locked, or when the finger leaves the view
                        // by more than the slop. pressedView stays set, so a later up still clears
                        // its background, though without clicking.
                        int errorThreshold = ViewConfiguration.getTouchSlop();
                        _isHandled = x < 0 - errorThreshold
                                || x >= getWidth() + errorThreshold
                                || y < 0 - errorThreshold
                                || y >= getHeight() + errorThreshold;
                    }
                    if (_isHandled) {
                        cancelPress();
                        pressedView.setBackgroundColor(Color.TRANSPARENT);
                        invalidate();
                    }
                }
                break;
            default:
                break;
            }

            // Every event, including those where locked broke out early, reaches the gesture
            // handler, and its result is returned.
            result = gestureHandler.onTouchEvent(e);
        }
        return result;
    }

    static void setClickPending(WheelHorizontalView view) {
        view.clickPending = true;
    }

    /**
     * Acts only once a runnable exists; clears clickPending so a later release does not click.
     */
    private void cancelPress() {
        if (pressRunnable != null) {
            clickPending = false;
            removeCallbacks(pressRunnable);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (adapter != null && adapter.getItemsCount() > 0) {
            canvas.save();

            // currentItem 2, item width 120 and offset 30 give a shift of -210, so item 2 starts
            // at x 30.
            int center = -(currentItem * getItemWidth()) + scrollOffset;
            canvas.translate(center, topPadding);
            container.draw(canvas);
            canvas.restore();

            if (hasPrevious || hasNext) {
                // Both arrows are vertically centred on the container below topPadding and sized
                // by forwardArrow's intrinsic size, 3dp from the left or right edge.
                int top = (container.getHeight() - forwardArrow
                        .getIntrinsicHeight()) / 2 + topPadding;
                int left = DisplayUtils.dpToPx(context, 3.0F);
                if (hasPrevious) {
                    backArrow.setBounds(left, top, forwardArrow
                            .getIntrinsicWidth()
                            + left, top + forwardArrow.getIntrinsicHeight());
                    backArrow.draw(canvas);
                }
                if (hasNext) {
                    forwardArrow.setBounds(container.getWidth()
                            - forwardArrow.getIntrinsicWidth() - left, top,
                            container.getWidth() - left, top
                                    + forwardArrow.getIntrinsicHeight());
                    forwardArrow.draw(canvas);
                }
            }
        }
    }

    @Override
    public int getPaddingTop() {
        return topPadding;
    }

    @Override
    public int getPaddingBottom() {
        return bottomPadding;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutContainer(r - l, b - t);
    }

    /**
     * The container gets the full width and the height minus both paddings; it must already exist,
     * which onMeasure ensures before calling this.
     */
    private void layoutContainer(int width, int height) {
        int h = height;
        h = (h - topPadding) - bottomPadding;
        container.layout(0, 0, width, h);
    }

}
