/*
 * Turns finger movement over a 3x3 grid into an ordered list of cells and draws that list. Touch
 * events go through handleMove to detectAndAddHit, which maps a point to a cell by its hit band
 * and appends it, adding a skipped middle dot first. pattern and patternDrawLookup are kept in
 * step, so both the order of cells and whether a cell is taken are available at once. onDraw reads
 * the same state, and in Animate mode it replays the list on a timer. The listener hears of a
 * start on the first cell hit, of detection on lift, and of clearing on cancel.
 */
package org.quadarix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots. The finger draws a pattern by passing over dots; each dot is taken once,
 * in the order passed, and a dot lying exactly between two taken ones is taken on the way. The
 * listener hears when a pattern starts, is cancelled, and is finished.
 */
public class LockPatternView extends View {

    /**
     * One dot of the grid; there is a single instance per row and column.
     */
    public static final class Cell {
        /**
         * Built once in the static block, so of() always returns the same object for a given row
         * and column; identity comparison and List.indexOf therefore work on cells.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        final int row;
        final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            // Only 0..2 is valid; anything else throws before the table is indexed.
            if (row < 0 || row > 2 || column < 0 || column > 2) {
                throw new IllegalArgumentException("row and column must be in 0..2");
            }
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    /**
     * Correct: as drawn; Animate: the set pattern is played back dot by dot; Wrong: shown as an
     * error.
     */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternDetected(List<Cell> pattern);
    }

    private static final int COLOR_DOT = 0xff9e9e9e;
    private static final int COLOR_CORRECT = 0xff00b582;
    private static final int COLOR_WRONG = 0xffd32f2f;
    private static final int DEFAULT_SIZE_DP = 240;
    private static final long ANIMATE_STEP_MS = 700;
    /**
     * Part of a cell's width, around its centre, that counts as touching the dot.
     */
    private static final float HIT_FACTOR = 0.6f;

    /**
     * Cells in the order taken; at most nine, because a taken cell is never added again.
     */
    private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
    /**
     * Mirror of pattern by row and column, giving constant-time checks of whether a cell is taken
     * during hit testing and drawing.
     */
    private final boolean[][] patternDrawLookup = new boolean[3][3];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private OnPatternListener onPatternListener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean tactileFeedbackEnabled = true;
    private boolean patternInProgress = false;
    /**
     * Last finger position, drawn as the loose end of the line while a pattern is in progress.
     */
    private float inProgressX = -1;
    private float inProgressY = -1;
    /**
     * The elapsedRealtime value when Animate mode began; the playback phase is measured from it.
     */
    private long animatingPeriodStart;
    /**
     * A third of the padded width or height, set in onSizeChanged; zero until the first layout.
     */
    private float squareWidth;
    private float squareHeight;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeWidth(6 * density);
        setClickable(true);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedbackEnabled = enabled;
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public void disableInput() {
        inputEnabled = false;
    }

    /**
     * Shows the given pattern in the given mode, replacing what was drawn.
     */
    public void setPattern(DisplayMode displayMode, List<Cell> pattern) {
        this.pattern.clear();
        // Copies the cells, so later changes to the caller's list do not reach the view.
        this.pattern.addAll(pattern);
        clearPatternDrawLookup();
        for (Cell cell : pattern) {
            patternDrawLookup[cell.row][cell.column] = true;
        }
        // In Animate mode an empty list throws, but only after the shown pattern has already been
        // replaced.
        setDisplayMode(displayMode);
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        if (displayMode == DisplayMode.Animate) {
            if (pattern.isEmpty()) {
                throw new IllegalStateException("you must have a pattern to animate");
            }
            // Playback restarts from the first dot each time Animate is set.
            animatingPeriodStart = SystemClock.elapsedRealtime();
        }
        invalidate();
    }

    public void clearPattern() {
        resetPattern();
    }

    /**
     * Leaves patternInProgress unchanged; the touch handlers reset it themselves.
     */
    private void resetPattern() {
        pattern.clear();
        clearPatternDrawLookup();
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    private void clearPatternDrawLookup() {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                patternDrawLookup[row][column] = false;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) (DEFAULT_SIZE_DP * density);
        int width = measureSide(defaultSize, widthMeasureSpec);
        int height = measureSide(defaultSize, heightMeasureSpec);
        // The smaller side is used for both, so the grid stays square: an EXACTLY 300 width with
        // an AT_MOST 500 height measures 300 by 300.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    private static int measureSide(int defaultSize, int measureSpec) {
        // Only UNSPECIFIED falls back to the default; AT_MOST and EXACTLY both take the full size
        // offered.
        return MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED
                ? defaultSize : MeasureSpec.getSize(measureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        squareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3.0f;
        squareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3.0f;
    }

    private float getCenterXForColumn(int column) {
        return getPaddingLeft() + column * squareWidth + squareWidth / 2f;
    }

    private float getCenterYForRow(int row) {
        return getPaddingTop() + row * squareHeight + squareHeight / 2f;
    }

    /**
     * The row or column whose hit band holds the coordinate, or -1.
     */
    private static int hitIndex(float pos, float start, float square) {
        // Only the middle 60% of a cell counts. With a square of 100, the band for index i runs
        // from 20 + 100i to 80 + 100i, so points in the gaps between dots hit nothing.
        float hitSize = square * HIT_FACTOR;
        for (int i = 0; i < 3; i++) {
            float hitStart = start + i * square + (square - hitSize) / 2f;
            if (pos >= hitStart && pos <= hitStart + hitSize) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the dot under the point, and first the dot midway from the last one if it was passed
     * over; returns the dot added, or null.
     */
    private Cell detectAndAddHit(float x, float y) {
        int row = hitIndex(y, getPaddingTop(), squareHeight);
        int column = hitIndex(x, getPaddingLeft(), squareWidth);
        // Points between dots, and dots already taken, add nothing.
        if (row < 0 || column < 0 || patternDrawLookup[row][column]) {
            return null;
        }
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = row - last.row;
            int dColumn = column - last.column;
            // Both offsets being even means each is -2, 0 or 2, so a dot lies exactly midway. From
            // (0,0) to (2,2) the middle is (1,1); from (0,0) to (0,2) it is (0,1). Neighbouring
            // dots give an odd offset and no middle.
            if (dRow % 2 == 0 && dColumn % 2 == 0) {
                Cell middle = Cell.of(last.row + dRow / 2, last.column + dColumn / 2);
                if (!patternDrawLookup[middle.row][middle.column]) {
                    // The middle dot goes in before the new one, so the list keeps the order in
                    // which the finger passed them.
                    addCell(middle);
                }
            }
        }
        Cell cell = Cell.of(row, column);
        addCell(cell);
        if (tactileFeedbackEnabled) {
            // These flags make the vibration depend only on this view's own switch, ignoring the
            // view's and the system's haptic settings.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        return cell;
    }

    private void addCell(Cell cell) {
        patternDrawLookup[cell.row][cell.column] = true;
        pattern.add(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts a fresh pattern; the start is reported only once a dot is
                // actually hit, in handleMove.
                resetPattern();
                patternInProgress = false;
                handleMove(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                // Intermediate points batched into one event are replayed in order, so a fast
                // swipe still takes every dot it crossed.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    handleMove(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                handleMove(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                // A lift that hit no dot reports nothing.
                if (!pattern.isEmpty()) {
                    patternInProgress = false;
                    if (onPatternListener != null) {
                        // The listener receives the view's own list, which the next touch or
                        // clearPattern empties; a listener that needs the cells later must copy
                        // them.
                        onPatternListener.onPatternDetected(pattern);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Only a cancel after a dot was hit clears the pattern and tells the listener.
                if (patternInProgress) {
                    patternInProgress = false;
                    resetPattern();
                    if (onPatternListener != null) {
                        onPatternListener.onPatternCleared();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    private void handleMove(float x, float y) {
        Cell hit = detectAndAddHit(x, y);
        // The first cell hit in a gesture marks the pattern as in progress and sends
        // onPatternStart once.
        if (hit != null && !patternInProgress) {
            patternInProgress = true;
            displayMode = DisplayMode.Correct;
            if (onPatternListener != null) {
                onPatternListener.onPatternStart();
            }
        }
        // Stored even when no dot was hit, so the trailing line follows the finger.
        inProgressX = x;
        inProgressY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pattern.size();
        if (displayMode == DisplayMode.Animate) {
            // One more dot every step, then a pause of one step with all shown, then again.
            long elapsed = (SystemClock.elapsedRealtime() - animatingPeriodStart)
                    % ((count + 1) * ANIMATE_STEP_MS);
            // Worked case with three dots and 700 ms steps: the cycle is 2800 ms. At 0 ms one dot
            // shows; at 1500 ms, 1500/700 + 1 = 3 dots show; at 2500 ms the value 4 is capped to
            // 3, which gives the pause.
            count = Math.min(count, (int) (elapsed / ANIMATE_STEP_MS) + 1);
            // Redraws four times per step while animating, so the loop keeps itself going until
            // the mode changes.
            postInvalidateDelayed(ANIMATE_STEP_MS / 4);
        }
        // Animate draws in the correct colour; only Wrong changes it.
        int color = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        linePaint.setColor(color);
        float lastX = 0;
        float lastY = 0;
        for (int i = 0; i < count; i++) {
            Cell cell = pattern.get(i);
            float x = getCenterXForColumn(cell.column);
            float y = getCenterYForRow(cell.row);
            if (i > 0) {
                canvas.drawLine(lastX, lastY, x, y, linePaint);
            }
            lastX = x;
            lastY = y;
        }
        // The loose end is drawn only after the first hit, from the last dot to the finger.
        if (patternInProgress && count > 0) {
            canvas.drawLine(lastX, lastY, inProgressX, inProgressY, linePaint);
        }
        // The radii scale with the smaller cell side, so the dots stay round when a cell is not
        // square.
        float dotRadius = Math.min(squareWidth, squareHeight) * 0.08f;
        float ringRadius = Math.min(squareWidth, squareHeight) * 0.25f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float x = getCenterXForColumn(column);
                float y = getCenterYForRow(row);
                // The indexOf check limits highlighting to the dots the animation has reached.
                // Outside Animate, count is the full size, so every taken dot is shown.
                boolean shown = patternDrawLookup[row][column]
                        && pattern.indexOf(Cell.of(row, column)) < count;
                if (shown) {
                    dotPaint.setStyle(Paint.Style.STROKE);
                    dotPaint.setStrokeWidth(3 * density);
                    dotPaint.setColor(color);
                    canvas.drawCircle(x, y, ringRadius, dotPaint);
                }
                dotPaint.setStyle(Paint.Style.FILL);
                dotPaint.setColor(shown ? color : COLOR_DOT);
                canvas.drawCircle(x, y, dotRadius, dotPaint);
            }
        }
    }
}
