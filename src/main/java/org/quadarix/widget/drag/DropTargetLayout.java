/*
 * Makes a LinearLayout act as a drop target. It shows a hover or idle background and forwards
 * enter, move, exit, drop and drag-finished callbacks to an optional OnLayoutDropListener,
 * together with the ViewGroup given to bindDragController. Every listener call is null-guarded, so
 * the listener may be left unset. Enter and exit also send numeric events to the dragged rect,
 * except when the drag comes from another DropTargetLayout or its source is a FolderItem.
 */
package org.quadarix.widget.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.quadarix.gnotes.debug.Logger;
import org.quadarix.widget.folder.FolderItem;

public class DropTargetLayout extends LinearLayout implements DropTarget, DragListener {

	private ViewGroup target;
	private DragController dragController;
	private OnLayoutDropListener dropListener;

	private int idleBackground = android.R.color.transparent;
	private int hoverBackground = android.R.color.transparent;

	public DropTargetLayout(Context context, AttributeSet set) {
		super(context, set);
	}

	public DropTargetLayout(Context context) {
		super(context);
	}

	public final void setDropListener(OnLayoutDropListener dropListener) {
		this.dropListener = dropListener;
	}

	@Override
	public final void onDrop(DragObject dragObject) {
		if (dropListener != null) {
			dropListener.onDrop(dragObject, target);
		}

		setBackgroundResource(idleBackground);
	}

	@Override
	public final void onDragEnter(DragObject dragObject, DragListener source) {
		Logger.log("DropListItem", "onDragEnter");

		// The rect is not notified when moving between two layouts of this type, or for any drag
		// of a FolderItem.
		if ((source == null || !(source instanceof DropTargetLayout))
				&& !(dragObject.source instanceof FolderItem)) {
			dragObject.rect.sendEvent(10033);
		}

		setBackgroundResource(hoverBackground);

		if (dropListener != null) {
			dropListener.onDragEnter(dragObject, target);
		}
	}

	@Override
	public final void onDragMove(DragObject dragObject, MotionEvent ev) {
		if (dropListener != null) {
			dropListener.onDragMove(ev);
		}
	}

	@Override
	public final void onDragExit(DragObject dragObject, DragListener source) {
		Logger.log("DropListItem", "onDragExit");

		if ((source == null || !(source instanceof DropTargetLayout))
				&& !(dragObject.source instanceof FolderItem)) {
			dragObject.rect.sendEvent(10034);
		}

		setBackgroundResource(idleBackground);

		if (dropListener != null) {
			dropListener.onDragExit(dragObject, target);
		}
	}

	public final void bindDragController(DragController dragController,
			View target, int idleBackground, int hoverBackground) {
		this.dragController = dragController;
		// The target must be a ViewGroup; anything else throws ClassCastException here.
		this.target = (ViewGroup) target;
		this.idleBackground = idleBackground;
		// A hover value of -1 falls back to the idle background.
		this.hoverBackground = (hoverBackground == -1) ? idleBackground
				: hoverBackground;

		if (dragController != null) {
			dragController.addDropTarget(this);
		}
	}

	@Override
	public final void onDragFinished(final View drgView,
			final DragObject dragObject, boolean isSuccess) {
		if (dropListener != null) {
			// The dragged view is cast to ViewGroup before it is forwarded, so only ViewGroup drag
			// views are expected here.
			dropListener.onDragFinished((ViewGroup) drgView, isSuccess);
		}
	}
}
