package org.quadarix.gnotes.imagebrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.widget.ImageView;

/**
 * ImageView driven by a matrix that fits, rotates in quarter turns, pans and zooms a bitmap.
 */
public class TouchImageView extends ImageView {

    // Saves the bitmap
    private Bitmap bitmap;
    // Saves the various view metrics
    int viewWidth, viewHeight;
    // Saves the various image metrics
    int imageWidth, imageHeight;
    // Reflects the current state of the image in the view
    Matrix imageMatrix;
    // Reflects the prior state of the image in the view
    Matrix savedMatrix;
    // Current touch mode
    int pendingMode = 0;

    // Used for pan/drag
    PointF startPoint;
    // Used for zoom
    PointF midPoint;

    // used to zoom
    double baseScale = 1d;
    // Used to fit the image
    float fitScale;

    // Used to process the matrix in a more readable format
    private final float[] matrixValues = new float[9];

    // Current image rotation in quarter turns
    int rotation;

    // Whether width and height are swapped by the rotation
    boolean isSwapped;

    // Used to detect more sophisticated gestures
    GestureDetector gestureDetector;
    UpdateListener changeListener;
    SingleTapListener stateListener;

    // Handler bound to this view
    Handler handler;

    // Fits the image with various constraints
    public final void fitImage() {
        if (bitmap != null) {
            // Odd quarter turns swap width and height; isSwapped also selects the skew entry in
            // getCurrentScale.
            if (rotation % 2 == 0) {
                isSwapped = false;
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
            } else {
                isSwapped = true;
                imageWidth = bitmap.getHeight();
                imageHeight = bitmap.getWidth();
            }
            // Calculates the scaling required to render the image properly
            if (viewWidth > imageWidth && viewHeight > imageHeight) {
                fitScale = 1f;
            } else {
                if ((float) viewHeight / imageHeight >= (float) viewWidth / imageWidth) {
                    fitScale = viewWidth / (float) imageWidth;
                } else {
                    fitScale = viewHeight / (float) imageHeight;
                }
            }

            // Clear the previous matrices
            imageMatrix.reset();
            savedMatrix.reset();
            // Set the correct rotation of the image
            imageMatrix.postRotate((rotation % 4) * 90, 0, 0);
            // + apply
            setImageMatrix(imageMatrix);

            // Fit the image correctly by applying scaling
            imageMatrix.postScale(fitScale, fitScale, 0, 0);
            // + apply
            setImageMatrix(imageMatrix);

            // Leftover space is split evenly to center. With the example: w = 1000 - 1000 = 0 and
            // h = 1000 - 500 = 500, so deltaY = 250.
            float w = viewWidth - (fitScale * imageWidth);
            float h = viewHeight - (fitScale * imageHeight);
            float deltaX = w / 2;
            float deltaY = h / 2;

            // Applying translation when necessary

            // Depending on the rotation, further translations are needed to
            // adequately position the image in the view port
            int triage = (rotation % 4);
            // Rotation about the origin moves the image into negative coordinates; these shifts
            // bring it back into the view.
            if (triage == 1) {
                deltaX += fitScale * imageWidth;
            } else if (triage == 2) {
                deltaY += fitScale * imageHeight;
                deltaX += fitScale * imageWidth;
            } else if (triage == 3) {
                deltaY += fitScale * imageHeight;
            }
            // Center the image in the view
            imageMatrix.postTranslate(deltaX, deltaY);
            // + apply
            setImageMatrix(imageMatrix);

            // Save it off
            savedMatrix.set(imageMatrix);
        }
    }

    private final int modeNone, modeDrag;

    public TouchImageView(final Context context, final AttributeSet set) {
        super(context, set);

        modeNone = 0;
        modeDrag = 1;

        isFitted = true;
        isSwapped = false;

        viewWidth = super.getWidth();
        viewHeight = super.getHeight();

        // Initialize variables
        imageWidth = super.getWidth();
        imageHeight = super.getHeight();
        imageMatrix = new Matrix();
        savedMatrix = new Matrix();

        pendingMode = 0;
        startPoint = new PointF();
        midPoint = new PointF();
        baseScale = 1d;
        fitScale = 1;
        rotation = 0;

        // Make it clickable
        super.setClickable(true);
        handler = new ImageMatrixHandler(this);
        // The matrix is replaced on the first fitImage once a bitmap and size exist.
        imageMatrix.setTranslate(1f, 1f);
        // Forces the matrix into the view
        setImageMatrix(imageMatrix);
        setScaleType(ImageView.ScaleType.MATRIX);

        gestureDetector = new GestureDetector(context,
                new ImageGestureListener(this));
        setOnTouchListener(new ImageTouchListener(this));

    }

    @Override
    public boolean canScrollHorizontally(int dx) {

        boolean canScroll = true;

        // Uses the absolute translation, so it assumes the image's left edge is at or left of the
        // view.
        float transLeft = Math.abs(getMatrixValue(imageMatrix, Matrix.MTRANS_X));
        float imageWidth = Math.round(this.imageWidth * getCurrentScale(imageMatrix));

        // An image narrower than the view, or already at its left or right edge, hands the drag to
        // the pager.
        if (imageWidth < viewWidth) {
            canScroll = false;
        } else if (transLeft - dx <= 0) {
            canScroll = false;
        } else if (transLeft + viewWidth - dx >= imageWidth) {
            canScroll = false;
        }

        return canScroll;
    }

    // Reads a single value of the matrix
    final float getMatrixValue(Matrix matrix, int index) {
        matrix.getValues(matrixValues);
        return matrixValues[index];
    }

    // Returns the current scale of the image in the view
    protected final float getCurrentScale(Matrix matrix) {
        // After a quarter turn the scale lives in the skew entry, because the scale entries become
        // zero.
        return Math.abs(getMatrixValue(matrix, isSwapped ? Matrix.MSKEW_X
                : Matrix.MSCALE_X));
    }

    // Applies rotation to the image
    public final void rotate() {
        // Rotation keeps growing; every reader takes it modulo 2 or 4.
        rotation = (rotation + 1);
        fitImage();
    }

    boolean isFitted;

    // Sets the bitmap within the view
    public final void setBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;
        // A new bitmap resets rotation and refits.
        rotation = 0;
        fitImage();
    }

    // Refits the image when the view size changes
    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        // Save the views width & height
        viewWidth = width;
        viewHeight = height;
        fitImage();
    }

    // Sets the listener
    public final void setListener(UpdateListener listener) {
        this.changeListener = listener;
    }

    // Returns the distance between both points in a multi selection
    static double getDistance(PointerEventWrapper pointerEventWrapper) {
        double distance = 0;
        // With fewer than two pointers the lookup throws and 0 is returned.
        try {
            float x = pointerEventWrapper.getX(0) - pointerEventWrapper.getX(1);
            float y = pointerEventWrapper.getY(0) - pointerEventWrapper.getY(1);
            distance = Math.sqrt(x * x + y * y);
        } catch (Exception ex) {
        }

        return distance;
    }

    // Limits a horizontal move so the image keeps covering the view's center
    static float limitDeltaX(TouchImageView view, float dx) {
        float half = view.viewWidth / 2;
        float left = view.getMatrixValue(view.imageMatrix, Matrix.MTRANS_X);
        int quarter = view.rotation % 4;
        // For quarters 1 and 2 the matrix origin sits at the image's right side, so the width is
        // subtracted to get the left edge.
        if (quarter == 1 || quarter == 2) {
            left -= view.getCurrentScale(view.imageMatrix) * view.imageWidth;
        }
        if (dx > 0.0F) {
            // A move is clipped so neither edge passes the view's horizontal center. With half 500
            // and left 450, dx 100 becomes 50.
            if (left + dx > half) {
                dx = half - left;
            }
        } else {
            float right = left + view.getCurrentScale(view.imageMatrix) * view.imageWidth;
            if (right + dx <= half) {
                dx = half - right;
            }
        }
        return dx;
    }

    // Stores the middle of the first two pointers in the point
    static void midPoint(PointF point, PointerEventWrapper event) {
        point.set((event.getX(0) + event.getX(1)) / 2.0F, (event.getY(0) + event.getY(1)) / 2.0F);
    }

    // Limits a vertical move so the image keeps covering the view's center
    static float limitDeltaY(TouchImageView view, float dy) {
        float half = view.viewHeight / 2;
        float top = view.getMatrixValue(view.imageMatrix, Matrix.MTRANS_Y);
        int quarter = view.rotation % 4;
        // For quarters 2 and 3 the origin is at the bottom, so the height is subtracted to get the
        // top edge.
        if (quarter == 2 || quarter == 3) {
            top -= view.getCurrentScale(view.imageMatrix) * view.imageHeight;
        }
        if (dy > 0.0F) {
            if (top + dy > half) {
                dy = half - top;
            }
        } else {
            float bottom = top + view.getCurrentScale(view.imageMatrix) * view.imageHeight;
            if (bottom + dy <= half) {
                dy = half - bottom;
            }
        }
        return dy;
    }

    // Starts restoring the fit scale when the image is smaller than it
    static void restoreScale(TouchImageView view) {
        float scale = view.getCurrentScale(view.imageMatrix);
        if (scale < view.fitScale) {
            // Restoring runs on a separate thread, only when zoomed out below the fit scale.
            new Thread(new ImageZoomRunnable(view, scale)).start();
        }
    }

    static float getScale(TouchImageView view) {
        return Math.abs(view.getMatrixValue(view.imageMatrix, !view.isSwapped ? Matrix.MSCALE_X : Matrix.MSKEW_X));
    }
}
