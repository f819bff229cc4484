/*
 * Static view helpers: showing and hiding the soft keyboard, null-tolerant setters for text,
 * visibility and padding, screen bounds of views, backgrounds built from colors or theme
 * attributes, and drawables or resources turned into bitmaps, some tinted through colorMatrix.
 * Most setters do nothing on a null view, but setBackgroundColor throws and the bounds and margin
 * helpers expect a non-null view.
 */
package org.quadarix.gnotes.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.quadarix.gnotes.GNotesApplication;

public final class ViewUtils {
	
	/**
	 * new Handler() binds to the calling thread's looper, so this must run on a thread with one;
	 * returns true once the runnable is posted and false only for a null view.
	 */
	public static boolean showKeyboardDelayed(View view, long delayTime) {
		if (view == null) {
			return false;
		}

		new Handler().postDelayed(new ShowSoftInputRunnable(view), delayTime);

		return true;
	}

    /**
     * False only for a null view or one without context; otherwise the keyboard is hidden for the
     * view's window and its focus cleared.
     */
    public static boolean hideKeyboard(View view) {
        if(view == null || view.getContext() == null) {
            return false;
        }

        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.clearFocus();
        return true;
    }
	
	public static void setVisibility(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	/**
	 * Uses the measured size, while getBoundsOnScreen uses the laid-out size; e.g. a view at (10,
	 * 20) measured 100 by 50 gives Rect(10, 20, 110, 70).
	 */
	public static Rect getMeasuredBoundsOnScreen(View anchor) {
		Rect bounds = new Rect();
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		bounds.set(location[0], location[1],
				location[0] + anchor.getMeasuredWidth(),
				location[1] + anchor.getMeasuredHeight());
		return bounds;
	}
	
	/**
	 * Left and right padding get the same value; top and bottom are kept.
	 */
	public static void setHorizontalPadding(View view, int xPadding) {
        if (view != null) {
        	view.setPadding(xPadding, view.getPaddingTop(), xPadding, view.getPaddingBottom());
        }
    }
	
	public static void setText(TextView textView, String text) {
        if (textView != null) {
        	textView.setText(text);
        }
    }
	
	public static void setTextRes(TextView textView, int resId) {
		if (textView != null) {
			textView.setText(resId);
		}
	}

    public static void setInputText(TextInputLayout textInputLayout, String text) {
        if (textInputLayout != null && textInputLayout.getEditText() != null) {
            textInputLayout.getEditText().setText(text);
        }
    }

    /**
     * Returns an empty string when the layout or its EditText is missing, never null.
     */
    public static String getInputText(TextInputLayout textInputLayout) {
        if (textInputLayout != null && textInputLayout.getEditText() != null) {
            return textInputLayout.getEditText().getText().toString();
        }
        return "";
    }
	
	/**
	 * Recolors the existing background in place; backgrounds other than ShapeDrawable or
	 * GradientDrawable stay unchanged, and a null view or background throws
	 * IllegalArgumentException.
	 */
	@SuppressWarnings("deprecation")
    public static void setBackgroundColor(View view, int color) {
        if (view == null || view.getBackground() == null) {
            throw new IllegalArgumentException("Invalid view!");
        }

        Drawable backView = view.getBackground();
        if (backView instanceof ShapeDrawable) {
            ((ShapeDrawable) backView).getPaint().setColor(color);
        } else if (backView instanceof GradientDrawable) {
            ((GradientDrawable) view.getBackground()).setColor(color);
        }
    }
	
    /**
     * The press color is a translucent black laid over the background.
     */
    public static void setButtonBackground(View view, int background) {
        setStateBackground(view, background, Color.parseColor("#42000000"));
    }

    /**
     * Replaces the background with a state list of rectangles with 2 dp corners: pressed shows the
     * press color over the background color, and enabled, unfocused and unpressed shows the
     * background color. Returns early for a null view or background and when
     * SystemUtils.isLollipopOrLater() is true.
     */
    @SuppressWarnings("deprecation")
    public static void setStateBackground(View view, int background,
                                          int pressColor) {
        if (view == null || view.getBackground() == null
                || SystemUtils.isLollipopOrLater()) {
            return; // do not change anything!
        }

        // StateListDrawable that represents the background
        StateListDrawable stateListDrawable = new StateListDrawable();

        // The drawable you will display in the "normal" state
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setShape(GradientDrawable.RECTANGLE);
        normalDrawable.setColor(background);
        normalDrawable.setCornerRadius(CommonUtils.dpToPx(
                view.getContext(), 2.0f));

        GradientDrawable pressDrawable = new GradientDrawable();
        pressDrawable.setShape(GradientDrawable.RECTANGLE);
        pressDrawable.setColor(pressColor);
        pressDrawable.setCornerRadius(CommonUtils.dpToPx(
                view.getContext(), 2.0f));

        // Index 1 draws over index 0, so the press color covers the normal color.
        Drawable[] layers = new Drawable[2];
        layers[0] = normalDrawable;
        layers[1] = pressDrawable;
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        // The pressed state shows the press color layered over the background
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                layerDrawable);

        GradientDrawable focusDrawable = new GradientDrawable();
        focusDrawable.setShape(GradientDrawable.RECTANGLE);
        focusDrawable.setColor(background);
        focusDrawable.setCornerRadius(CommonUtils.dpToPx(
                view.getContext(), 2.0f));

        // The array represents "enabled, not pressed and not focused"
        stateListDrawable.addState(new int[]{
                -android.R.attr.state_focused,
                android.R.attr.state_enabled,
                -android.R.attr.state_pressed}, focusDrawable);
        // Entries are matched in the order added; a focused or disabled, unpressed view matches
        // neither entry.
        view.setBackgroundDrawable(stateListDrawable);
    }
	
	public static Rect getBoundsOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
	
	/**
	 * Only layout params of type MarginLayoutParams change; requestLayout applies the new margin.
	 */
	public static void setLeftMargin(ImageView view, int margin) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(margin, params.topMargin, params.rightMargin, params.bottomMargin);
            view.requestLayout();
        }
    }
	
	/**
	 * This and the next two setters load a theme-dependent drawable chosen by ThemeHelper; any
	 * exception, including from a null view, is swallowed and the background stays as it was.
	 */
	public static void setDefaultBackground(View view) {
        try {
            view.setBackgroundDrawable(view.getContext().getResources()
                    .getDrawable(ThemeHelper.getItemSelectableBackground(view.getContext())));
        } catch (Exception e) {
            // ignored.
        }
    }

    public static void setAltBackground(View view) {
        try {
            view.setBackgroundDrawable(view.getContext().getResources()
                    .getDrawable(ThemeHelper.getItemSelectableBackgroundInverse(view.getContext())));
        } catch (Exception e) {
            // ignored.
        }
    }

    public static void setPanelBackground(View view) {
        try {
            view.setBackgroundDrawable(view.getContext().getResources()
                    .getDrawable(ThemeHelper.getItemForeground(view.getContext())));
        } catch (Exception e) {
            // ignored.
        }
    }

	/**
	 * The color filter is set on the passed drawable itself, and its bounds changed, so it stays
	 * tinted after the call; a drawable with no positive intrinsic size is drawn into a 1 by 1
	 * bitmap.
	 */
	public static Bitmap tintToBitmap(Drawable drawableNormal, int color,
                                      PorterDuff.Mode mode) {
		drawableNormal.setColorFilter(color, mode);
		int width = drawableNormal.getIntrinsicWidth();
		int height = drawableNormal.getIntrinsicHeight();
		if (width <= 0 || height <= 0) {
			width = 1;
			height = 1;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawableNormal.setBounds(0, 0, width, height);
		drawableNormal.draw(canvas);
		return bitmap;
	}

    /**
     * A BitmapDrawable's own bitmap object is returned, so changes to it show in the drawable;
     * other drawables are drawn, with their bounds reset, into a new ARGB_8888 bitmap of intrinsic
     * size, or 1 by 1 when not positive.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
	
	// Scales each channel of an image by the matching channel of the given color.
	private static float[] colorMatrix(int color) {
        // 只获取每个色彩维度的0~1的float值即可,无需uint_8转换
        float r = ((color >>> 16) & 0xFF) * 1f / 255;
        float g = ((color >>> 8) & 0xFF) * 1f / 255;
        float b = (color & 0xFF) * 1f / 255;
        // The unsigned shift keeps alpha in 0 to 255 even when the color int is negative.
        float a = ((color >>> 24) & 0xFF) * 1f / 255;
        // Row-major 4 by 5 matrix with r, g, b, a on the diagonal and a zero offset column, e.g.
        // color 0x80FF0000 keeps red, zeroes green and blue, and scales alpha by about 0.5.
        float colorMatrix[] = { r, 0, 0, 0, 0, 0, g, 0, 0, 0, 0, 0, b, 0, 0, 0, 0, 0, a, 0 };
        return colorMatrix;
    }

    /**
     * Decodes the resource through the application's resources, draws through a colorMatrix(color)
     * filter, and recycles the decoded bitmap before returning.
     */
    public static Bitmap getTintedBitmap(int resIcon, int color) {
        Context context = GNotesApplication.getInstance();
        Resources resources = context.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resIcon);

        Bitmap vectorBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth() - 1, bitmap.getHeight() - 1);

        Paint paint = new Paint();
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
                colorMatrix(color));
        paint.setColorFilter(filter);
        Canvas canvas = new Canvas(vectorBitmap);
        canvas.drawBitmap(vectorBitmap, 0, 0, paint);

        // release and recycle
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return vectorBitmap;
    }

    /**
     * Same steps as getTintedBitmap, wrapped in a BitmapDrawable that takes its density from the
     * application's resources.
     */
    public static Drawable getTintedDrawable(int resIcon, int color) {
        Context context = GNotesApplication.getInstance();
        Resources resources = context.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resIcon);

        Bitmap vectorBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth() - 1, bitmap.getHeight() - 1);

        Paint paint = new Paint();
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
                colorMatrix(color));
        paint.setColorFilter(filter);
        Canvas canvas = new Canvas(vectorBitmap);
        canvas.drawBitmap(vectorBitmap, 0, 0, paint);

        Drawable vectorDrawable = new BitmapDrawable(resources, vectorBitmap);

        // release and recycle
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return vectorDrawable;
    }
}
