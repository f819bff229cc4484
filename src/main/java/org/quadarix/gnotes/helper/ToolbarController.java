/*
 * Controls the note editing toolbar. It binds clicks on six buttons, slides the button row in on
 * show, and hides the whole view on hide. Undo and redo are enabled according to a position in an
 * edit history. Each click is forwarded to a ToolbarListener and logged as an analytics event. The
 * animator listener reads rootView, layout and paragraphButton, which bindButtons fills before the
 * animator is built.
 */
package org.quadarix.gnotes.helper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.text.format.DateFormat;
import android.view.View;

import java.sql.Date;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.util.DateTimeUtils;
import org.quadarix.widget.IconTextView;

public final class ToolbarController implements View.OnClickListener {

	/**
	 * The order must match ToolbarButton, whose ordinal indexes this array.
	 */
	private static final int[] buttonIds = new int[] {
		R.id.btn_undo,
		R.id.btn_redo,
		R.id.btn_paragraph,
		R.id.btn_time,
		R.id.btn_contact,
		R.id.btn_keyboard_close };
	
	View rootView;
	IconTextView paragraphButton;
	View layout;
	ToolbarListener listener;
	private IconTextView undoButton;
	private IconTextView redoButton;
	private Animator slideAnimator;
	
	/**
	 * bindButtons runs first because the animator targets layout, which bindButtons sets.
	 */
	public ToolbarController(View toolLayout, ToolbarListener toolbarListener) {
		rootView = toolLayout;
		listener = toolbarListener;
		bindButtons();
		slideAnimator = ObjectAnimator.ofFloat(layout, "translationY", 100, 0);
		slideAnimator.setDuration(200);
		slideAnimator.addListener(new ToolbarAnimatorListener(this));
	}
	
	public final void show() {
		slideAnimator.start();
	}
	
	public final void hide() {
		rootView.setVisibility(View.GONE);
	}
	
	/**
	 * curIndex is the current position in a history of size entries. With size 5, index 4 leaves
	 * only undo enabled, index 0 only redo, and index 2 both. A size of 0 or 1 disables both.
	 */
	public final void updateNavigation(int curIndex, int size) {
		if (size > 1) {
			if (curIndex >= size - 1) {
				getRedoButton().setEnabled(false);
				getUndoButton().setEnabled(true);
			} else if (curIndex <= 0) {
				getUndoButton().setEnabled(false);
				getRedoButton().setEnabled(true);
			} else {
				getRedoButton().setEnabled(true);
				getUndoButton().setEnabled(true);
			}
		} else {
			getRedoButton().setEnabled(false);
			getUndoButton().setEnabled(false);
		}
	}

	/**
	 * The view is looked up by ordinal on every call; HIDE maps to the keyboard close button.
	 */
	public final void setButtonEnabled(ToolbarButton btn, boolean enabled) {
		rootView.findViewById(buttonIds[btn.ordinal()]).setEnabled(enabled);
	}

	/**
	 * Looked up on first use and then cached.
	 */
	private IconTextView getUndoButton() {
		if (undoButton == null) {
			undoButton = (IconTextView) rootView.findViewById(R.id.btn_undo);
		}
		return undoButton;
	}
	
	private IconTextView getRedoButton() {
		if (redoButton == null) {
			redoButton = (IconTextView) rootView.findViewById(R.id.btn_redo);
		}
		return redoButton;
	}

	private void bindButtons() {
		View btnLayout = rootView.findViewById(R.id.btn_layout);
		layout = btnLayout;
		for (int id : buttonIds) {
			View button = rootView.findViewById(id);
			// The paragraph button is kept so the animator listener can enable it when the slide
			// ends.
			if (id == R.id.btn_paragraph) {
				paragraphButton = (IconTextView) button;
			}
			button.setOnClickListener(this);
		}
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_paragraph:
			listener.onParagraph();
			GoogleAnalyticsHelper.sendEvent("note", "edit", "list");
			return;
		case R.id.btn_undo:
			listener.onUndo();
			GoogleAnalyticsHelper.sendEvent("note", "edit", "undo");
			return;
		case R.id.btn_redo:
			listener.onRedo();
			GoogleAnalyticsHelper.sendEvent("note", "edit", "redo");
			return;
		case R.id.btn_contact:
			listener.onInsertContact();
			GoogleAnalyticsHelper.sendEvent("note", "edit", "insert_contact");
			return;
		case R.id.btn_time:
			StringBuilder timeString = new StringBuilder();
			timeString.append(" ").append(
					DateFormat.getDateFormat(GNotesApplication.getInstance())
							.format(System.currentTimeMillis()))
					.append(" ");
			String format = "";
			if (DateFormat.is24HourFormat(GNotesApplication.getInstance())) {
				format = "HH:mm";
			} else {
				format = "hh:mm aa";
			}
			timeString.append(DateTimeUtils.formatDateWithPattern(new Date(System.currentTimeMillis()), format)).append(" ");

			timeString = new StringBuilder();
			timeString.append(DateTimeUtils.formatNowDateTime());
			listener.insertText(timeString.toString());
			GoogleAnalyticsHelper.sendEvent("note", "edit", "insert_time");
			return;
		case R.id.btn_keyboard_close:
			listener.onHideKeyboard();
			GoogleAnalyticsHelper.sendEvent("note", "edit", "hide_keyboard");
			return;
		default:
			return;
		}
	}
}
