/*
 * Lays out a grid of cells, 4 by 2 by default, over a single ShortcutsContainer child, and records
 * in occupied[x][y] which cells are taken. addViewToCell adds views to the container and marks
 * their cells. The overridden remove methods free cells before delegating to the container, which
 * keeps occupied in step with its children. onMeasure derives the cell width from the available
 * width and passes the cell sizes to the container. moveViewToCell moves a child to another cell
 * with a slide animation. The find methods scan occupied for vacant cells or pick the cell nearest
 * a pixel point.
 */
package org.quadarix.widget.folder;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.HashMap;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.debug.Logger;
import org.quadarix.gnotes.util.DisplayUtils;

/**
 * CellLayout is a simplified ViewGroup that contains a set of shortcut views which
 * are laid out in a grid of cells.
 * 
 * We track occupied cells so that a new view can be animated to the first empty cell we can find.
 */
public class CellLayout extends ViewGroup {

	private int cellWidth;
	private int cellHeight;

	private int defaultCellHeight;
	private int defaultCellWidth;

	private int leftPadding;
	private int topPadding;
	private int rightPadding;
	private int bottomPadding;

	private int defaultHorizontalGap;
	private int defaultVerticalGap;

	private int cellCountX;
	private int cellCountY;

	private int horizontalGap;
	private int verticalGap;
	/**
	 * True where a child covers the cell; sized cellCountX by cellCountY and reallocated by
	 * setCellCount.
	 */
	boolean[][] occupied;

	private final int[] tmpLocation = new int[2];

	/**
	 * Slide animations started by moveViewToCell, keyed by the moved child's params; an existing
	 * entry is cancelled and removed before a new move.
	 */
	HashMap<CellLayout$LayoutParams, Animation> runningAnimations;

	private ShortcutsContainer shortcutsContainer;

	private android.view.View.OnTouchListener touchListener;

	public CellLayout(Context context) {
		this(context, null);
	}

	public CellLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CellLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		runningAnimations = new HashMap<CellLayout$LayoutParams, Animation>();
		setWillNotDraw(false);
		leftPadding = 0;
		rightPadding = 0;
		topPadding = 0;
		bottomPadding = 0;

		// Indexes 0 to 3 read cell width, cell height, horizontal gap and vertical gap by
		// position. Width and height both default to 80 dp, and the gaps default to 0.
		TypedArray a =
				context.obtainStyledAttributes(attrs, R.styleable.CellLayout, defStyle, 0);
		int cellWidth =
				DisplayUtils.dpToPx(context, 80.0F);

		this.cellCountX = 4;
		this.cellCountY = 2;
		this.cellWidth = this.defaultCellWidth =
				a.getDimensionPixelSize(0,
						cellWidth);

		this.cellHeight = a.getDimensionPixelSize(1,
				cellWidth);
		this.defaultCellHeight = cellHeight;

		this.horizontalGap = this.defaultHorizontalGap =
				a.getDimensionPixelSize(2, 0);

		this.verticalGap = this.defaultVerticalGap =
				a.getDimensionPixelSize(3, 0);

		// The array is allocated only after the counts are set, so it matches the grid.
		occupied = new boolean[cellCountX][cellCountY];
		a.recycle();

		setAlwaysDrawnWithCacheEnabled(false);

		// The container gets the resolved sizes and becomes child 0, which getShortcutsContainer
		// relies on.
		shortcutsContainer = new ShortcutsContainer(context);
		shortcutsContainer.setCellDimensions(this.cellWidth, this.cellHeight,
				this.horizontalGap, this.verticalGap);

		addView(shortcutsContainer);
	}

	@Override
	public void removeAllViews() {
		clearOccupied();
		shortcutsContainer.removeAllViews();
	}

	@Override
	public void removeAllViewsInLayout() {
		if (shortcutsContainer.getChildCount() > 0) {
			clearOccupied();
			shortcutsContainer.removeAllViewsInLayout();
		}
	}

	@Override
	public void removeView(View view) {
		// Cells are freed before removal because freeCellsFor needs the view to still be parented
		// by the container; after removal they would stay marked.
		freeCellsFor(view);
		shortcutsContainer.removeView(view);
	}

	@Override
	public void removeViewAt(int index) {
		freeCellsFor(shortcutsContainer.getChildAt(index));
		shortcutsContainer.removeViewAt(index);
	}

	@Override
	public void removeViewInLayout(View view) {
		freeCellsFor(view);
		shortcutsContainer.removeViewInLayout(view);
	}

	@Override
	public void removeViews(int start, int count) {
		// Each view's cells are freed first, while getChildAt still returns it, then the batch is
		// removed.
		for (int i = start; i < start + count; i++) {
			freeCellsFor(shortcutsContainer.getChildAt(i));
		}
		shortcutsContainer.removeViews(start, count);
	}

	@Override
	public void removeViewsInLayout(int start, int count) {
		for (int i = start; i < start + count; i++) {
			freeCellsFor(shortcutsContainer.getChildAt(i));
		}
		shortcutsContainer.removeViewsInLayout(start, count);
	}

	private void clearOccupied() {
		final boolean[][] occupied = this.occupied;

		for (int x = 0; x < cellCountX; x++) {
			for (int y = 0; y < cellCountY; y++) {
				occupied[x][y] = false;
			}
		}
	}

	public final int getDesiredHeight() {
		// Example: 2 rows of 80 px, gap 10, no padding gives 170. Math.max stops a zero-row grid
		// from subtracting a gap.
		return topPadding + bottomPadding + cellCountY * cellHeight
				+ Math.max(cellCountY - 1, 0) * verticalGap;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Interception is left to the touch listener; with none set, touches go to the children.
		return touchListener != null ? touchListener.onTouch(this, ev) : false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);

			// Each child, here the container, fills the area inside the padding.
			child.layout(leftPadding, topPadding, r - l - rightPadding, b - t
					- bottomPadding);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		int shortcutsWidth = widthSpecSize - leftPadding - rightPadding;
		int shortcutsHeight = topPadding + bottomPadding;

		// A bounded width is needed to divide into columns, so UNSPECIFIED in either direction
		// throws.
		if (widthSpecMode == MeasureSpec.UNSPECIFIED
				|| heightSpecMode == MeasureSpec.UNSPECIFIED) {
			throw new RuntimeException(
					"CellLayout cannot have UNSPECIFIED dimensions");
		}

		// Cell width comes from the available width. Example: 400 px with 4 columns gives 100 per
		// cell. Horizontal gaps are taken from this width first.
		cellWidth = (shortcutsWidth - (cellCountX - 1) * horizontalGap) / cellCountX;

		// The measured cell width also replaces defaultCellWidth, while cellHeight keeps its
		// attribute value.
		this.cellWidth = this.defaultCellWidth = cellWidth;

		shortcutsContainer.setCellDimensions(cellWidth, cellHeight,
				horizontalGap, verticalGap);

		// In AT_MOST mode the view shrinks to fit the grid, for example 4 columns of 100 with gap
		// 10 gives 430 wide and 2 rows of 80 gives 170 high. The height spec is replaced whatever
		// its mode. In other width modes the given sizes are kept.
		if (widthSpecMode == MeasureSpec.AT_MOST) {
			widthSpecSize =
					leftPadding + rightPadding + cellCountX * cellWidth
							+ (cellCountX - 1) * horizontalGap;
			heightSpecSize =
					topPadding + bottomPadding + cellCountY * cellHeight + (cellCountY - 1)
							* verticalGap;

			setMeasuredDimension(widthSpecSize, heightSpecSize);
		}

		int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(
					MeasureSpec.makeMeasureSpec(widthSpecSize - leftPadding -
							rightPadding, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(heightSpecSize - topPadding -
							bottomPadding, MeasureSpec.UNSPECIFIED));
		}

		setMeasuredDimension(widthSpecSize, heightSpecSize);
	}

	public final void setCellCount(int xCount, int yCount) {
		cellCountX = xCount;
		cellCountY = yCount;
		// The new array starts with every cell free, whatever children are present.
		occupied = new boolean[cellCountX][cellCountY];
		requestLayout();
	}

	public final View getViewAt(int x, int y) {
		ShortcutsContainer sc = shortcutsContainer;

		final int count = sc.getChildCount();

		for (int i = 0; i < count; i++) {
			View child = sc.getChildAt(i);
			CellLayout$LayoutParams lp = (CellLayout$LayoutParams) child.getLayoutParams();

			// Returns the first child whose span covers (x, y); a child at (1,0) with span 2x1
			// covers (1,0) and (2,0). Returns null when no child covers it.
			if ((lp.cellX <= x) && (x < lp.cellX + lp.cellHSpan) &&
					(lp.cellY <= y) && (y < lp.cellY + lp.cellVSpan)) {
				return child;
			}
		}
		return null;
	}

	@TargetApi(8)
	public final boolean moveViewToCell(View v, int targetX, int targetY,
			int delay) {
		final ShortcutsContainer sc = getShortcutsContainer();
		boolean success = false;

		// Only a child of the container can move, and only into a free target cell. The target
		// indexes must lie inside the grid or the array access throws.
		if ((sc.indexOfChild(v) != -1) && !occupied[targetX][targetY]) {
			final CellLayout$LayoutParams lp = (CellLayout$LayoutParams) v.getLayoutParams();
			final CellItemTag cis = (CellItemTag) v.getTag();

			if (runningAnimations.containsKey(lp) == true) {
				Logger.log("CellLayout", "lp cancel");

				// Animation.cancel exists from API 8; on older versions the entry is only removed.
				if (GNotesApplication.isFroyoOrLater()) {
					runningAnimations.get(lp).cancel();
				}
				runningAnimations.remove(lp);
			}

			// The old pixel position is captured before the params are recomputed for the target.
			int fromX = lp.pixelX;
			int fromY = lp.pixelY;

			// Only the anchor cell is freed and only the target cell is marked.
			occupied[lp.cellX][lp.cellY] = false;
			occupied[targetX][targetY] = true;

			// computeLayout updates only while canReposition is true. It is opened around
			// setupLayoutParams and closed after, so later computeLayout calls keep the new
			// position.
			lp.canReposition = true;

			// The tag's cell is kept in step with the params.
			cis.cellX = targetX;
			lp.cellX = targetX;
			cis.cellY = targetY;
			lp.cellY = targetY;

			sc.setupLayoutParams(lp);
			lp.canReposition = false;

			int toX = lp.pixelX;
			int toY = lp.pixelY;

			v.requestLayout();

			// The view is laid out at the new place, and the animation starts at old minus new and
			// slides to zero. Example: moving from pixelX 5 to 225 starts at -220.
			TranslateAnimation animation =
					new TranslateAnimation(fromX - toX, 0, fromY - toY, 0);

			animation.setDuration(230);
			animation.setStartOffset(delay);
			animation.setAnimationListener(new CellAnimationListener(this, lp));
			v.startAnimation(animation);

			success = true;
		}

		return success;
	}

	public final ShortcutsContainer getShortcutsContainer() {
		ShortcutsContainer container = null;
		if (getChildCount() > 0) {
			container =
					(ShortcutsContainer) getChildAt(0);
		}

		return container;
	}

	final int getCellCountX() {
		return cellCountX;
	}

	final int getCellCountY() {
		return cellCountY;
	}

	public final boolean addViewToCell(final View child, int id,
			final CellLayout$LayoutParams lp) {
		boolean result = true;

		// An anchor outside the grid is rejected and the view is not added.
		if ((lp.cellX < 0) || (lp.cellX > cellCountX - 1) ||
				(lp.cellY < 0) || (lp.cellY > cellCountY - 1)) {
			result = false;
		} else {

			// A negative span means the full row or column count, for example -1 on 4 columns
			// becomes 4.
			if (lp.cellHSpan < 0) {
				lp.cellHSpan = cellCountX;
			}
			if (lp.cellVSpan < 0) {
				lp.cellVSpan = cellCountY;
			}

			child.setId(id);
			shortcutsContainer.addView(child, -1, lp);
			// This runs after addView because occupyCellsFor needs the container as the parent.
			occupyCellsFor(child);
		}

		return result;
	}

	private void occupyCellsFor(View v) {
		if ((v != null) && (v.getParent() == this.shortcutsContainer)) {
			CellLayout$LayoutParams lp =
					(CellLayout$LayoutParams) v.getLayoutParams();

			markCells(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, true);
		}
	}

	private void freeCellsFor(View v) {

		if ((v != null) && (v.getParent() == this.shortcutsContainer)) {
			CellLayout$LayoutParams lp =
					(CellLayout$LayoutParams) v.getLayoutParams();

			markCells(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, false);
		}
	}

	private void markCells(int cellX, int cellY, int cellHSpan, int cellVSpan,
			boolean occupied) {
		int i;
		int j;

		// Both loops stop at the grid edge, so a span running past it marks only the cells inside.
		for (i = cellX; i < cellX + cellHSpan && i < cellCountX; i++) {
			for (j = cellY; j < cellY + cellVSpan && j < cellCountY; j++) {
				this.occupied[i][j] = occupied;
			}
		}
	}

	final boolean findVacantArea(int[] xy, int spanX, int spanY) {
		freeCellsFor(null);

		int x;
		int y;
		int i;
		int j;
		// Last anchor at which the span still fits, for example 4 columns with spanX 2 gives endX
		// 3, so x runs 0 to 2.
		int endX = cellCountX - (spanX - 1);
		int endY = cellCountY - (spanY - 1);
		boolean found = false;

		yLoop:
		for (y = 0; y < endY && !found; y++) {
			x = 0;
			xLoop:
			while (x < endX) {
				for (i = 0; i < spanX; i++) {
					for (j = 0; j < spanY; j++) {
						if (occupied[x + i][y + j]) {
							// A cell is occupied, keep searching
							x += i + 1;
							continue xLoop;
						}
					}
				}
				// We found a vacant area, update xy and exit
				if (xy != null) {
					xy[0] = x;
					xy[1] = y;
				}
				found = true;
				break yLoop;
			}
		}

		occupyCellsFor(null);

		return found;
	}

	public final boolean findFreeCell(int[] xy) {

		final int xCount = cellCountX;
		final int yCount = cellCountY;
		final int spanX = 1;
		final int spanY = 1;
		final boolean[][] occupied = this.occupied;

		// Rows are scanned top to bottom, left to right, and the first free cell is returned.
		// Example: with (0,0) and (1,0) taken, the result is (2,0).
		for (int y = 0; y < yCount; y++) {
			for (int x = 0; x < xCount; x++) {
				boolean available = !occupied[x][y];
				cellLoop:
				for (int i = x; i < x + spanX - 1 && x < xCount; i++) {
					for (int j = y; j < y + spanY - 1 && y < yCount; j++) {
						available = available && !occupied[i][j];
						if (!available) {
							break cellLoop;
						}
					}
				}

				if (available) {
					xy[0] = x;
					xy[1] = y;
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Picks the cell whose centre is closest to the point by straight-line distance, whether or
	 * not the cell is occupied. The result array is filled in when given, otherwise a new one is
	 * used.
	 */
	final int[] findNearestCell(int pixelX, int pixelY, int[] result) {
		final int[] tmpLocation = this.tmpLocation;
		final int[] cellXY = result == null ? new int[2] : result;
		double smallestDistance = Double.MAX_VALUE;

		freeCellsFor(null);

		final float
				deltaHorizontal =
				(cellWidth + horizontalGap) * 0 / 2.0f;
		final float deltaVertical =
				(cellHeight + verticalGap) * 0 / 2.0f;

		pixelX -= deltaHorizontal;
		pixelY -= deltaVertical;

		final int xCount = cellCountX;
		final int yCount = cellCountY;
		final boolean[][] occupied = this.occupied;
		final int spanX = 1;
		final int spanY = 1;

		for (int i = 0; i < yCount + spanY - 1; i++) {
			for (int j = 0; j < xCount + spanX - 1; j++) {

				// Cell centre example: no padding, cell width 100, gap 10, column 2 gives 2 * 110
				// + 50 = 270.
				tmpLocation[0] = getPaddingLeft() + j * (cellWidth + horizontalGap) + cellWidth / 2;
				tmpLocation[1] = getPaddingTop() + i * (cellHeight + verticalGap) + cellHeight / 2;

				double distance =
						Math.sqrt(Math.pow(tmpLocation[0] - pixelX, 2.0d) +
								Math.pow(tmpLocation[1] - pixelY, 2.0d));

				// Using <= means a tie goes to the later cell in scan order, so a point midway
				// between columns 0 and 1 picks column 1.
				if (distance <= smallestDistance) {
					smallestDistance = distance;
					cellXY[0] = j;
					cellXY[1] = i;
				}
			}
		}
		occupyCellsFor(null);

		// The distance stays at MAX_VALUE only when no cell was visited, as with zero rows or
		// columns, and then -1, -1 is returned.
		if (smallestDistance == Double.MAX_VALUE) {
			cellXY[0] = -1;
			cellXY[1] = -1;
		}

		return cellXY;
	}
}
