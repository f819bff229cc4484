/*
 * FrameLayout layout params that also carry an int position and an int top, which the checklist
 * layout uses as the row's vertical position in pixels.
 */
package org.quadarix.widget.checklist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.FrameLayout;

public class ChecklistItemView$LayoutParams extends FrameLayout.LayoutParams {

	@ViewDebug.ExportedProperty
	int position;

	@ViewDebug.ExportedProperty
	int top = 0;

	public ChecklistItemView$LayoutParams(int width, int height) {
		super(width, height);
	}

	public ChecklistItemView$LayoutParams(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
