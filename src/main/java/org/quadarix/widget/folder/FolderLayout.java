/*
 * FolderLayout shows a folder's items as icon-and-title views in a CellLayout grid with a set
 * number of columns, and lets the user reorder them by drag and drop through a DragController.
 * setFolder builds one view per item, keeping its stored cell when free or else taking a vacant
 * area, and removes from the folder any item that fits nowhere. layoutItems sizes the grid to
 * enough rows for a given count and re-adds the views from getCellViews into free cells. During a
 * drag the dragged view leaves both the grid and the folder; onDragOver maps the drag rectangle's
 * centre to a cell and arms a 150 ms hover timer, and onDrop or a failed onDropCompleted puts the
 * view back at itemCell. setDragController must be called before any touch, key or long-click
 * handling, because those use dragController directly.
 */
package org.quadarix.widget.folder;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.log.Logger;
import org.quadarix.gnotes.theme.ThemeManager;
import org.quadarix.gnotes.util.DisplayUtils;
import org.quadarix.widget.drag.DragController;
import org.quadarix.widget.drag.DragListener;
import org.quadarix.widget.drag.DragObject;
import org.quadarix.widget.drag.DragRect;
import org.quadarix.widget.drag.DropTarget;
import org.quadarix.widget.drag.DropTargetLayout;

public class FolderLayout extends LinearLayout implements View.OnClickListener,
        View.OnLongClickListener, DropTarget, DragListener {

    private final String logTag = FolderLayout.class.getSimpleName();

    protected Folder folder;
    /**
     * The only child of this layout, added in the constructor; every item view lives inside it.
     */
    protected CellLayout cellLayout;

    private Context context;

    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    protected DragController dragController;

    private ThemeManager themeSettings;
    private Animation fadeInAnimation, fadeOutAnimation;

    /**
     * One 48dp-square params object shared by every icon view built in addItemView.
     */
    private LinearLayout.LayoutParams iconLayoutParams;
    private int iconPadding;
    /**
     * Read only by layoutItems to derive the row count; defaults to 4 in the constructor.
     */
    private int columnCount;

    public FolderLayout(Context context) {
        this(context, null);
    }

    public FolderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        themeSettings = ThemeManager.getInstance();

        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_out);

        iconLayoutParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(this.context, 48.0F),
                DisplayUtils.dpToPx(this.context, 48.0F));

        iconPadding = DisplayUtils.dpToPx(this.context, 8.0F);

        cellLayout = new CellLayout(context);
        this.addView(cellLayout);

        columnCount = 4;

        // Lets the layout take focus in touch mode as well.
        setFocusableInTouchMode(true);
    }

    /**
     * Marks the view cache stale so layoutItems re-reads the grid before repacking; e.g. 10 items
     * need 3 rows at 4 columns but only 2 rows at 5.
     */
    public final void setColumnCount(int count) {
        columnCount = count;
        needsRefresh = true;
        layoutItems(getItemCount());
    }

    /**
     * A null folder is stored but leaves the existing views untouched.
     */
    public final void setFolder(Folder newFolder) {
        this.folder = newFolder;
        if (this.folder != null) {
            cellLayout.removeAllViews();
            ArrayList<FolderItem> items = this.folder.items;
            ArrayList<FolderItem> removedItems = new ArrayList<FolderItem>();

            // Sizes the grid for every item first, so stored cells within that size count as in
            // range when addItemView checks them.
            layoutItems(items.size());

            int placedCount = 0;
            for (int i = 0; i < items.size(); i++) {
                FolderItem item = items.get(i);
                // addItemView returns false when neither the stored cell nor any vacant area is
                // free.
                boolean placed = addItemView(item);
                if (!placed) {
                    removedItems.add(item);
                } else placedCount++;
            }

            // Shrinks the grid to the number of items that actually got a view.
            layoutItems(placedCount);

            // Removal waits until after the loop so the items list is not changed while it is
            // being walked.
            for (FolderItem item : removedItems) {
                folder.removeItem(item);
            }
        }
    }

    /**
     * Changes only the model; no view is created or removed here.
     */
    public final void addItem(FolderItem item) {
        folder.addItem(item);
    }

    public final void removeItem(FolderItem item) {
        folder.removeItem(item);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onClick(View v) {
        // addItemView stores the FolderItem on the icon view under drag_Obj; clicks on views
        // without it are ignored.
        Object tag = v.getTag(R.id.drag_Obj);
        if (tag instanceof FolderItem) {
            FolderItem item = (FolderItem) tag;
            if (clickListener != null) {
                clickListener.onItemClick(item.data);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The long-click listener fires for every long click, even when no drag starts.
        if (longClickListener != null) {
            longClickListener.onItemLongClick();
        }

        Object tag = v.getTag(R.id.drag_Obj);
        if (tag == null) return false;
        if (tag instanceof FolderItem) {
            FolderItem item = (FolderItem) tag;
            // Long clicks outside touch mode, such as from a key press, do not start a drag.
            if (!v.isInTouchMode()) {
                return false;
            }
            dragController.startDrag(v, this, item, 6, DragController.DRAG_ACTION_MOVE);
            // The item and its starting cell are kept so onDrop or a failed onDropCompleted can
            // put the view back at itemCell.
            draggedItem = item;
            itemCell[0] = item.cellX;
            itemCell[1] = item.cellY;
            // The icon's parent container is what sits in the grid, so that is the view removed to
            // free the cell.
            draggedView = (View) v.getTag(R.id.drag_parentView);
            cellLayout.removeView(draggedView);
            folder.removeItem(draggedItem);
        }
        return true;
    }

    /**
     * Registers this layout as a drop target; required before touch, key or long-click events
     * arrive.
     */
    public final void setDragController(DragController dragger) {
        dragController = dragger;
        dragController.addDropTarget(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While a drag is running every key event is consumed here.
        return dragController.isDragging() || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragController.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return dragController.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return dragController.dispatchUnhandledMove(focused, direction);
    }

    /**
     * Set when a drag starts here or enters with type 5, and cleared by clearDragState after the
     * drop finishes.
     */
    private FolderItem draggedItem;
    private View draggedView;

    @Override
    public final void onDrop(DragObject dragObject) {
        Logger.debug(logTag, "+++++++++++++ onDrop....++++++++++");
        if (dragObject.dragInfo instanceof FolderItem) {
            FolderItem item = (FolderItem) dragObject.dragInfo;
            // Dropped items always become 1x1.
            item.spanX = 1;
            item.spanY = 1;
            // Only an item dragged from or entered into this layout gets its view restored, at
            // itemCell; any other FolderItem is added to the folder without a view.
            if (item == draggedItem) {
                final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) draggedView.getLayoutParams();
                lp.cellX = item.cellX = itemCell[0];
                lp.cellY = item.cellY = itemCell[1];
                cellLayout.addViewToCell(draggedView, (int) item.id, lp);
                // Marks the cache stale so layoutItems sees the restored view when it repacks.
                needsRefresh = true;
                layoutItems(getItemCount());
            }
            folder.addItem(item);
        }
        clearDragState();
    }

    private void clearDragState() {
        draggedItem = null;
        draggedView = null;
    }

    /**
     * Static hook for clearing dropPending on a given instance.
     */
    static void clearDropPending(FolderLayout layout) {
        layout.dropPending = false;
    }

    /**
     * Returns the live array, so writes by callers change the cell a drag is restored to.
     */
    public final int[] getItemCell() {
        return itemCell;
    }
    
    public final CellLayout getCellLayout() {
        return cellLayout;
    }

    @Override
    public final void onDragEnter(DragObject dragObject, DragListener dragger) {
        Logger.debug(logTag, "+++++++++++++ onDragEnter....++++++++++");
        // Resetting to -1 makes the first onDragOver always count as a cell change and arm the
        // hover timer.
        lastHoverCell[0] = -1;
        lastHoverCell[1] = -1;
        // Re-entering cancels an exit callback that onDragExit scheduled up to 200 ms earlier.
        exitTimer.cancel();
        if (dragObject.dragInfo instanceof FolderItem) {
            FolderItem item = (FolderItem) dragObject.dragInfo;
            if (dragObject.dragType == 5) {
                needsRefresh = true;
                // If no vacant cell exists, the grid is grown for one more item and the search
                // retried; e.g. 8 items at 4 columns fill 2 rows, and 9 give 3 rows.
                if (!placeItem(item)) {
                    layoutItems(getItemCount() + 1);
                    placeItem(item);
                }

                // The view is built and then at once taken back out of the grid and the folder,
                // leaving an empty cell at itemCell just as a long-click drag does.
                addItemView(item);

                draggedItem = item;
                itemCell[0] = item.cellX;
                itemCell[1] = item.cellY;
                draggedView = cellLayout.getViewAt(item.cellX, item.cellY);
                cellLayout.removeView(draggedView);
                folder.removeItem(draggedItem);
            }
        }
    }

    /**
     * Shifts the views lying between emptyCell and targetCell one cell toward emptyCell,
     * staggering their animations. emptyCell is updated as views move.
     */
    static float reorderCells(FolderLayout layout, int[] emptyCell, int[] targetCell) {
        // Each successful move adds delayStep to the delay and shrinks the step by 10%, so delays
        // run 0, 30, 57, 81 for the first four moves.
        float delayStep = 30.0F;
        int movedCount = 0;
        // Forward case: the target lies after the empty cell in row-major order, so views are
        // pulled back toward the empty cell.
        if (targetCell[1] > emptyCell[1]
                || (targetCell[1] == emptyCell[1] && targetCell[0] > emptyCell[0])) {
            // When the empty cell is in the last column, the scan starts at the next row's column
            // 0.
            int y = emptyCell[0] >= layout.cellLayout.getCellCountX() - 1 ? emptyCell[1] + 1 : emptyCell[1];
            movedCount = 0;
            delayStep = 30.0F;
            int delay = 0;
            for (; y <= targetCell[1]; y++) {
                int x;
                if (y == emptyCell[1]) {
                    x = emptyCell[0] + 1;
                } else {
                    x = 0;
                }
                // Rows before the target row are scanned to the last column; the target row stops
                // at the target column. With 4 columns, empty (1,0) and target (0,1), views at
                // (2,0), (3,0) and (0,1) each move back by one cell.
                int endX = y < targetCell[1] ? layout.cellLayout.getCellCountX() - 1 : targetCell[0];
                for (; x <= endX; x++) {
                    View view = layout.cellLayout.getViewAt(x, y);
                    // Only a true result counts as a move; it shifts the empty cell to (x, y) for
                    // the next view.
                    if (layout.cellLayout.animateChildToPosition(view, emptyCell[0], emptyCell[1], delay)) {
                        movedCount++;
                        emptyCell[0] = x;
                        emptyCell[1] = y;
                        delay = (int) (delay + delayStep);
                        delayStep = (float) (delayStep * 0.9);
                    }
                }
            }
        } else {
            // Backward case: the target comes earlier, so the scan runs in reverse, starting on
            // the previous row's last column when the empty cell is in column 0.
            int y = emptyCell[0] == 0 ? emptyCell[1] - 1 : emptyCell[1];
            int delay = 0;
            for (; y >= targetCell[1]; y--) {
                int x;
                if (y == emptyCell[1]) {
                    x = emptyCell[0] - 1;
                } else {
                    x = layout.cellLayout.getCellCountX() - 1;
                }
                // Rows after the target row are scanned down to column 0; the target row stops at
                // the target column.
                int endX = y > targetCell[1] ? 0 : targetCell[0];
                for (; x >= endX; x--) {
                    View view = layout.cellLayout.getViewAt(x, y);
                    if (layout.cellLayout.animateChildToPosition(view, emptyCell[0], emptyCell[1], delay)) {
                        movedCount++;
                        emptyCell[0] = x;
                        emptyCell[1] = y;
                        delay = (int) (delay + delayStep);
                        delayStep = (float) (delayStep * 0.9);
                    }
                }
            }
        }
        // E.g. 3 moves leave delayStep at 30 × 0.9³ = 21.87, giving 711.87.
        return movedCount * 230 + delayStep;
    }

    /**
     * Cell under the centre of the drag rectangle, filled in place by pointToCell.
     */
    int[] hoverCell = new int[2];
    /**
     * Last cell that armed the hover timer; the timer restarts only when hoverCell differs from
     * it.
     */
    private int[] lastHoverCell = new int[2];
    /**
     * Cell the dragged view returns to on drop or on a failed drop.
     */
    int[] itemCell = new int[2];

    @Override
    public final void onDragOver(DragObject dragObject, MotionEvent ev) {
        int originX = dragObject.x;
        int originY = dragObject.y;
        int touchX = dragObject.xOffset;
        int touchY = dragObject.yOffset;
        DragRect dragRect = dragObject.dragRect;
        float[] xy = new float[2];
        // Drag point minus touch offset is the rectangle's left edge, plus half its width gives
        // the centre; e.g. x 200, xOffset 30, width 96 give 218.
        xy[0] = (originX - touchX + dragRect.getRect().width() / 2);
        xy[1] = (originY - touchY + dragRect.getRect().height() / 2);

        hoverCell = cellLayout.pointToCell((int) xy[0], (int) xy[1], hoverCell);
        // Staying in one cell does not restart the timer, so hoverRunnable runs once after 150 ms
        // in the same cell; entering a new cell restarts it.
        if (hoverCell[0] != lastHoverCell[0]
                || hoverCell[1] != lastHoverCell[1]) {
            hoverTimer.cancel();
            hoverTimer.setCallback(hoverRunnable);
            hoverTimer.schedule(150L);
            lastHoverCell[0] = hoverCell[0];
            lastHoverCell[1] = hoverCell[1];
        }
    }

    @Override
    public final void onDragExit(DragObject dragObject, DragListener dragger) {
        Logger.debug(logTag, "+++++++++++++ onDragExit....++++++++++");
        // Only type-5 drags that are still running react when leaving.
        if (!dragObject.dragComplete && dragObject.dragInfo instanceof FolderItem) {
            if (dragObject.dragType == 5) {
                // Sets hoverCell from the grid's far corner point (width, height), then schedules
                // exitRunnable 200 ms later.
                hoverCell = cellLayout.pointToCell(cellLayout.getWidth(), cellLayout.getHeight(), hoverCell);
                if (hoverCell[0] != lastHoverCell[0]
                        || hoverCell[1] != lastHoverCell[1]) {
                    hoverTimer.cancel();
                    hoverTimer.setCallback(hoverRunnable);
                    hoverTimer.schedule(150L);
                    lastHoverCell[0] = hoverCell[0];
                    lastHoverCell[1] = hoverCell[1];
                }
                exitTimer.setCallback(exitRunnable);
                exitTimer.schedule(200L);
            }
        }
    }
    
    /**
     * Separate timers let hover and exit callbacks be pending at once; onDragEnter cancels only
     * the exit one.
     */
    private Timer hoverTimer = new Timer();
    private Timer exitTimer = new Timer();
    
    @Override
    public final void onDropCompleted(View target, DragObject dragObject, boolean success) {
        if (success && (target != null || target instanceof DropTargetLayout)) {
            Logger.debug(logTag, "******** onDropCompleted ******** success");
            // Same far-corner mapping as onDragExit; dropPending is set only when this changes the
            // hover cell.
            hoverCell = cellLayout.pointToCell(cellLayout.getWidth(), cellLayout.getHeight(), hoverCell);
            if (hoverCell[0] != lastHoverCell[0]
                    || hoverCell[1] != lastHoverCell[1]) {
                hoverTimer.cancel();
                hoverTimer.setCallback(hoverRunnable);
                hoverTimer.schedule(150L);
                lastHoverCell[0] = hoverCell[0];
                lastHoverCell[1] = hoverCell[1];
                dropPending = true;
            }
        } else {
            Logger.debug(logTag, "******** onDropCompleted ******** failed");
            if (dragObject.dragInfo instanceof FolderItem) {
                FolderItem item = (FolderItem) dragObject.dragInfo;
                // placeItem here only makes sure the grid has room, growing it by one item if
                // needed; the view itself goes back to itemCell.
                if (!placeItem(item)) {
                    layoutItems(getItemCount() + 1);
                    placeItem(item);
                }
                // Needs draggedView, which onLongClick or onDragEnter set when the drag began.
                final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) draggedView.getLayoutParams();
                lp.cellX = itemCell[0];
                lp.cellY = itemCell[1];
                cellLayout.addViewToCell(draggedView, (int) item.id, lp);
                folder.addItem(item);
                
                draggedView.startAnimation(fadeInAnimation);
            }
        }
        // Runs on both branches so no drag state carries into the next drag.
        clearDragState();
    }

    static void relayout(FolderLayout layout, int count) {
        layout.layoutItems(count);
    }

    /**
     * Rows are count divided by columns, rounded up: 9 items at 4 columns give 3 rows, 0 items
     * give 0 rows; columnCount must be positive.
     */
    private void layoutItems(int count) {
        // Views are collected before the grid is cleared; if needsRefresh is false the cached list
        // is reused as is.
        ArrayList<View> cellViews = getCellViews();
        int newColumns = columnCount;
        int newRows = (count % newColumns == 0) ? (count / newColumns)
                : (count / newColumns + 1);

        cellLayout.setGridSize(newColumns, newRows);

        int[] cell = new int[2];

        if (cellViews == null) cellViews = getCellViews();
        cellLayout.removeAllViews();

        for (int i = 0; i < cellViews.size(); i++) {
            View view = cellViews.get(i);
            // The grid is empty at this point, so views are re-added in the order getCellViews
            // collected them.
            cellLayout.findFreeCell(cell);

            final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view
                    .getLayoutParams();

            lp.cellX = cell[0];
            lp.cellY = cell[1];

            // The container's tag, the FolderItem set in addItemView, gets the new cell so the
            // model matches the grid.
            CellItemTag tag = (CellItemTag) view.getTag();
            if (tag.cellX != cell[0] || tag.cellY != cell[1]) {
                tag.cellX = cell[0];
                tag.cellY = cell[1];
            }

            cellLayout.addViewToCell(view, (int) tag.id, lp);
        }

        // Marks the cache stale so the next getCellViews call reflects the new positions.
        needsRefresh = true;
    }

    boolean needsRefresh = false;
    private ArrayList<View> cellViews = new ArrayList<View>();

    /**
     * Scans row by row, left to right, so views come back in reading order; the shared list is
     * rebuilt only when needsRefresh is set.
     */
    public final ArrayList<View> getCellViews() {
        if (needsRefresh) {
            cellViews.clear();
            for (int y = 0; y < cellLayout.getCellCountY(); y++) {
                for (int x = 0; x < cellLayout.getCellCountX(); x++) {
                    View view = cellLayout.getViewAt(x, y);
                    if (view != null) {
                        cellViews.add(view);
                    }
                }
            }
            needsRefresh = false;
        }
        return cellViews;
    }

    AnimationCallback hoverRunnable = new HoverRunnable(this);
    AnimationCallback exitRunnable = new ExitRunnable(this);

    boolean dropPending = false;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout's height is the grid's desired height plus vertical padding; the grid is
        // measured at exactly its desired height.
        int desiredHeight = cellLayout.getDesiredHeight()
                + getPaddingTop() + getPaddingBottom();
        int heightSpec = MeasureSpec.makeMeasureSpec(cellLayout.getDesiredHeight(),
                MeasureSpec.EXACTLY);
        cellLayout.measure(widthMeasureSpec, heightSpec);
        setMeasuredDimension(widthMeasureSpec, desiredHeight);
    }

    public final int getItemCount() {
        // Counts the views in the grid, not the folder's items, so a view removed for a drag is
        // not counted.
        return cellLayout.getShortcutsContainer().getChildCount();
    }

    /**
     * Builds a vertical container holding the icon and its title; the icon carries the tags that
     * onClick and onLongClick read.
     */
    private boolean addItemView(FolderItem item) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundResource(android.R.color.transparent);
        container.setGravity(Gravity.CENTER);

        ImageView iconView = new ImageView(context);
        iconView.setLayoutParams(iconLayoutParams);
        iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        iconView.setBackgroundResource(themeSettings.getIconBackground());
        iconView.setImageResource(item.iconRes);

        TextView titleView = new TextView(context);
        titleView.setText(item.title);
        titleView.setTextColor(Color.parseColor("#FFFFFF"));
        titleView.setGravity(Gravity.CENTER);

        container.addView(iconView);
        container.addView(titleView);

        iconView.setTag(R.id.drag_Obj, item);
        iconView.setTag(R.id.drag_parentView, container);

        container.setTag(item);

        iconView.setOnClickListener(this);
        iconView.setOnLongClickListener(this);

        boolean placed = false;

        // The stored cell is kept only when it is inside the grid and empty; e.g. at 4 columns a
        // stored (5,0) goes through placeItem. If that fails, no view is added and false is
        // returned.
        if (cellLayout.getViewAt(item.cellX, item.cellY) != null
                || item.cellX < 0 || item.cellY < 0
                || item.cellX >= cellLayout.getCellCountX()
                || item.cellY >= cellLayout.getCellCountY()) {
            placed = placeItem(item);
        } else {
            placed = true;
        }

        if (placed) {
            final CellLayout.LayoutParams lp = new CellLayout.LayoutParams(
                    item.cellX, item.cellY, item.spanX, item.spanY);
            cellLayout.addViewToCell(container, (int) item.id, lp);
        }

        return placed;
    }

    /**
     * Writes the found cell into the item only on success; on failure the item's cell is left as
     * it was.
     */
    private boolean placeItem(FolderItem item) {
        boolean placed = true;
        int[] cell = new int[2];
        if (cellLayout.findVacantArea(cell, item.spanX, item.spanY)) {
            item.cellX = cell[0];
            item.cellY = cell[1];
        } else {
            placed = false;
        }
        return placed;
    }

    public final void setClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public final void setLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }
}
