/*
 * Keeps one history list of actions, with a count of those in force, and an off-screen bitmap that
 * always shows the picture plus the actions in force. A finished stroke is drawn onto the bitmap
 * at once. A clear, an undo, a redo, a new picture or a new size rebuilds the bitmap from scratch.
 * onDraw copies the bitmap and draws the stroke still under the finger on top of it, so the live
 * stroke reaches the bitmap only when the finger lifts.
 */
package org.quadarix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Drawing surface of the graffiti screen. Finger strokes are painted onto a bitmap the size of the
 * view, over an optional picture being edited. Strokes and clears are kept in order so they can be
 * undone and redone; the bitmap is rebuilt from the picture and the kept actions.
 */
public class GNotesGraffitiView extends View {

    public enum PaintMode {
        PEN, ERASER
    }

    /**
     * NONE: nothing changed since the picture was loaded; PAINTED: there are strokes to save;
     * CLEAR: the last change wiped the canvas.
     */
    public enum PaintStatus {
        NONE, PAINTED, CLEAR
    }

    public interface OnDrawnListener {
        void onDrawn();

        void onCleared();
    }

    /**
     * One finished stroke, or a clear when path is null.
     */
    private static final class Action {
        /**
         * Points are kept in view coordinates, so after a size change strokes are replayed where
         * they were drawn, not scaled.
         */
        final Path path;
        final int color;
        /**
         * The mode is stored per action, so switching between pen and eraser later leaves strokes
         * already drawn unchanged.
         */
        final PaintMode mode;

        Action(Path path, int color, PaintMode mode) {
            this.path = path;
            this.color = color;
            this.mode = mode;
        }
    }

    private static final int BACKGROUND = Color.WHITE;
    private static final float PEN_WIDTH_DP = 4f;
    private static final float ERASER_WIDTH_DP = 24f;

    private final List<Action> actions = new ArrayList<Action>();
    /**
     * Number of actions in force; those from here on are the redo history.
     */
    private int actionCount = 0;
    /**
     * Shared by every stroke; setupPaint sets its colour and width before each use.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final float density;
    private Bitmap picture;
    private Bitmap canvasBitmap;
    private Canvas drawCanvas;
    private Path currentPath;
    private float lastX;
    private float lastY;
    private int paintColor = Color.BLACK;
    private PaintMode paintMode = PaintMode.PEN;
    private OnDrawnListener onDrawnListener;

    public GNotesGraffitiView(Context context) {
        this(context, null);
    }

    public GNotesGraffitiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnDrawnListener(OnDrawnListener listener) {
        onDrawnListener = listener;
    }

    /**
     * The picture being edited; it is drawn under the strokes, scaled to fit the view.
     */
    public void setBitmap(Bitmap bitmap) {
        picture = bitmap;
        render();
    }

    public void setPaintMode(PaintMode mode) {
        paintMode = mode;
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    /**
     * Wipes the canvas. The clear is kept like a stroke, so it can be undone.
     */
    public void clear() {
        // A clear has no path, colour or mode, and render never passes it to drawAction, since
        // replay starts after the last clear.
        addAction(new Action(null, 0, null));
        if (onDrawnListener != null) {
            onDrawnListener.onCleared();
        }
    }

    public boolean canUndo() {
        return actionCount > 0;
    }

    public boolean canRedo() {
        return actionCount < actions.size();
    }

    public void undo() {
        if (canUndo()) {
            // Undo only moves the count back and leaves the action in the list for redo. render
            // replays what remains, so undoing a clear restores the strokes and picture before it.
            actionCount--;
            render();
        }
    }

    public void redo() {
        if (canRedo()) {
            actionCount++;
            render();
        }
    }

    public PaintStatus getPaintStatus() {
        if (actionCount == 0) {
            return PaintStatus.NONE;
        }
        // Looks only at the newest action in force: strokes after a clear give PAINTED, and a
        // clear as newest gives CLEAR even if strokes came before it.
        return actions.get(actionCount - 1).path == null ? PaintStatus.CLEAR : PaintStatus.PAINTED;
    }

    public boolean hasPaintChanged() {
        return getPaintStatus() != PaintStatus.NONE;
    }

    /**
     * Writes the canvas as PNG; false when there is no canvas yet or the file cannot be written.
     */
    public boolean saveToFile(File file) {
        if (canvasBitmap == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect; the result of compress is
            // returned as is.
            return canvasBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size gives no bitmap; until the view is sized, actions are only stored, and they
        // are drawn at the first render.
        if (w > 0 && h > 0) {
            // A new size drops the old bitmap and its pixels; render rebuilds them from the
            // picture and the actions.
            canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(canvasBitmap);
            render();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvasBitmap != null) {
            canvas.drawBitmap(canvasBitmap, 0, 0, bitmapPaint);
        }
        if (currentPath != null) {
            // The live stroke uses the current colour and mode, the same ones the finished action
            // will record.
            setupPaint(paintColor, paintMode);
            canvas.drawPath(currentPath, strokePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Any unfinished stroke is dropped when a new one starts.
                currentPath = new Path();
                currentPath.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves with no stroke in progress, such as after a cancel, are not handled.
                if (currentPath == null) {
                    return false;
                }
                // Historical points batched into this event are added first, so fast strokes keep
                // their shape.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (currentPath == null) {
                    return false;
                }
                // A tap with no move still leaves a dot.
                currentPath.lineTo(x + 0.1f, y + 0.1f);
                Action action = new Action(currentPath, paintColor, paintMode);
                currentPath = null;
                // currentPath is cleared before addAction, so onDraw does not paint the stroke a
                // second time over the bitmap.
                addAction(action);
                if (onDrawnListener != null) {
                    onDrawnListener.onDrawn();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke is discarded, not recorded.
                currentPath = null;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void lineTo(float x, float y) {
        // Quadratic segments through the midpoints keep the stroke smooth.
        currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        // For a last point (0, 0) and a new point (10, 0), the curve ends at (5, 0), and the new
        // point becomes the next control point.
        lastX = x;
        lastY = y;
    }

    /**
     * A new action ends the redo history.
     */
    private void addAction(Action action) {
        // Dropping everything past actionCount discards the undone actions, so redo can no longer
        // reach them.
        while (actions.size() > actionCount) {
            actions.remove(actions.size() - 1);
        }
        actions.add(action);
        actionCount++;
        // A clear must wipe the bitmap, so it triggers a rebuild; a stroke only adds paint, so it
        // is drawn on top.
        if (action.path == null) {
            render();
        } else if (drawCanvas != null) {
            drawAction(drawCanvas, action);
        }
        invalidate();
    }

    private void render() {
        if (drawCanvas == null) {
            return;
        }
        drawCanvas.drawColor(BACKGROUND);
        int start = 0;
        // Searches back from the newest action in force for a clear, and only the actions after it
        // are replayed. With stroke, clear, stroke in force, start is 2.
        for (int i = actionCount - 1; i >= 0; i--) {
            if (actions.get(i).path == null) {
                start = i + 1;
                break;
            }
        }
        // Everything before the last clear, the picture included, is wiped by it.
        if (start == 0 && picture != null) {
            // Fits the picture inside the bitmap, keeping its aspect ratio, and centres it. A 400
            // by 400 picture in a 1000 by 500 view gets scale 1.25, size 500 by 500, left 250 and
            // top 0.
            float scale = Math.min((float) canvasBitmap.getWidth() / picture.getWidth(),
                    (float) canvasBitmap.getHeight() / picture.getHeight());
            float w = picture.getWidth() * scale;
            float h = picture.getHeight() * scale;
            float left = (canvasBitmap.getWidth() - w) / 2;
            float top = (canvasBitmap.getHeight() - h) / 2;
            drawCanvas.drawBitmap(picture, null, new RectF(left, top, left + w, top + h),
                    bitmapPaint);
        }
        for (int i = start; i < actionCount; i++) {
            drawAction(drawCanvas, actions.get(i));
        }
        invalidate();
    }

    private void drawAction(Canvas canvas, Action action) {
        setupPaint(action.color, action.mode);
        canvas.drawPath(action.path, strokePaint);
    }

    /**
     * The eraser paints the background colour in a wider stroke.
     */
    private void setupPaint(int color, PaintMode mode) {
        if (mode == PaintMode.ERASER) {
            strokePaint.setColor(BACKGROUND);
            // Widths are in dp scaled by density, so with density 2 the pen is 8 pixels wide and
            // the eraser 48.
            strokePaint.setStrokeWidth(ERASER_WIDTH_DP * density);
        } else {
            strokePaint.setColor(color);
            strokePaint.setStrokeWidth(PEN_WIDTH_DP * density);
        }
    }
}
