/*
 * Builds one checklist row entirely in code: a clickable checkbox column beside an auto-linking
 * multi-line edit text, with a thin themed divider laid over the row's bottom edge. Either
 * constructor creates every child view once in initLayout, so each setter below can assume
 * editText and checkBox exist. The public setters, and the overridden key and focus listener
 * setters, forward to the edit text or the checkbox rather than to the row itself. This lets the
 * owning list wire behavior per row without reaching into its children. onMeasure pins the row to
 * the full width it is offered and records that width in its own layout params.
 */
package org.quadarix.widget.checklist;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.theme.ThemeManager;
import org.quadarix.gnotes.util.DisplayUtils;
import org.quadarix.widget.AutoLinkEditText;
import org.quadarix.widget.AutoLinkListener;
import org.quadarix.widget.LinkHandler;

public class ChecklistItemView extends FrameLayout {

	private final String tag = ChecklistItemView.class.getSimpleName();

	private AutoLinkEditText editText;
	CheckBox checkBox;
	private ItemLayoutListener itemListener;
	/**
	 * Starts true and is cleared by the first onLayout call that reports a change.
	 */
	private boolean firstLayout = true;
	private ThemeManager theme;

	public ChecklistItemView(Context context) {
		super(context);
		initLayout(context);
	}

	public ChecklistItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	private void initLayout(Context context) {
		theme = ThemeManager.getInstance();

		// onMeasure casts getLayoutParams() to this type, so the row must keep params of this
		// class.
		this.setLayoutParams(new ChecklistItemView$LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// One 6dp inset is shared by the row's end padding, the check column's side padding and
		// the divider's side margins.
		int sixDp = DisplayUtils.dpToPx(context, 6);
		
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new ChecklistItemView$LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Padding is applied on top and end only; the left stays 0 because the check column adds
		// its own 6dp on each side.
		layout.setPadding(0, sixDp, sixDp, 0);

		LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(
				context, 30), DisplayUtils.dpToPx(context, 30));
		// Top gravity keeps the 30dp box level with the first line when the text wraps onto
		// several lines.
		checkParams.gravity = android.view.Gravity.TOP;

		ChecklistItemView$LayoutParams params = new ChecklistItemView$LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout checkLayout = new LinearLayout(context);
		checkLayout.setLayoutParams(new ChecklistItemView$LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		checkLayout.setPadding(sixDp, 0, sixDp, 0);
		checkLayout.setGravity(android.view.Gravity.CENTER_HORIZONTAL
				| android.view.Gravity.TOP);
		// The whole column, padding included, toggles the checkbox, which gives a larger tap
		// target than the 30dp box. Toggling goes through setChecked, so any
		// OnCheckedChangeListener still fires.
		checkLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkBox.setChecked(!checkBox.isChecked());
			}
		});
		
		checkBox = new CheckBox(context);
		checkBox.setLayoutParams(checkParams);
		checkBox.setButtonDrawable(R.drawable.checkbox_xml);
		checkBox.setPadding(0, 0, 0, 0);

		editText = new AutoLinkEditText(context);
		editText.setLayoutParams(params);

		// The edit text takes multi-line text with sentence capitalisation, and the IME multi-line
		// flag makes Enter insert a newline.
		editText.setInputType(EditorInfo.TYPE_CLASS_TEXT
				| EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES
				| EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE
				| EditorInfo.TYPE_TEXT_FLAG_IME_MULTI_LINE);

		editText.setMinimumHeight(DisplayUtils.dpToPx(context, 36));
		editText.setGravity(android.view.Gravity.CENTER_VERTICAL);
		editText.setPadding(0, 0, 0, 0);
		editText.setTextSize(18);
		editText.setLineSpacing(0, 1.2f);
		editText.setHorizontalScrollBarEnabled(false);
		editText.setVerticalScrollBarEnabled(false);
		// A fully transparent colour replaces the edit text's default background, so only the row
		// divider marks the row.
		editText.setBackgroundColor(Color.parseColor("#00000000"));

		editText.enableAutoLink();

		// Each row holds at most 256 characters; longer input is cut by the length filter.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				256) });

		checkLayout.addView(checkBox);
		layout.addView(checkLayout);
		layout.addView(editText);
		addView(layout);

		TextView border = new TextView(context);
		ChecklistItemView$LayoutParams bParams = new ChecklistItemView$LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int)context.getResources().getDimension(R.dimen.divider_height));
		// Bottom gravity inside this FrameLayout places the divider along the row's bottom edge,
		// inset 6dp on each side.
		bParams.gravity = Gravity.BOTTOM;
		bParams.leftMargin = sixDp;
		bParams.rightMargin = sixDp;
		border.setLayoutParams(bParams);
		border.setBackgroundColor(context.getResources().getColor(theme.getDividerColor()));

		// The divider is added after the content layout, so it draws above it.
		addView(border);
	}

	public final void setLinkHandler(LinkHandler linkHandler) {
		editText.setLinkHandler(linkHandler);
	}

	public final AutoLinkEditText getEditText() {
		return editText;
	}

	public final void setAutoLinkListener(AutoLinkListener autoLinkListener) {
		editText.setAutoLinkListener(autoLinkListener);
	}

	public final void addTextWatcher(TextWatcher textWatcher) {
		editText.addTextChangedListener(textWatcher);
	}

	/**
	 * Key events are routed to the edit text, so the row itself never holds this listener and
	 * events are reported with the edit text as source.
	 */
	@Override
	public void setOnKeyListener(android.view.View.OnKeyListener keyListener) {
		editText.setOnKeyListener(keyListener);
	}

	/**
	 * Like the key listener, focus changes are tracked on the edit text, which is the view that
	 * actually takes focus.
	 */
	@Override
	public void setOnFocusChangeListener(
			android.view.View.OnFocusChangeListener onFocusChangeListener) {
		editText.setOnFocusChangeListener(onFocusChangeListener);
	}

	public final void setTextColor(int color) {
		editText.setTextColor(color);
	}

	public final void setLinkTextColor(int linkColor) {
		editText.setLinkTextColor(linkColor);
	}

	/**
	 * Sets the strike-through flag on the edit text's Paint; ChecklistLayout sets it from
	 * item.checked when it builds the row.
	 */
	public final void setStrikeThrough(boolean b) {
		editText.getPaint().setStrikeThruText(b);
	}

	public final CheckBox getCheckBox() {
		return checkBox;
	}

	public final void setChecked(boolean checked) {
		checkBox.setChecked(checked);
	}

	public final void setOnCheckedChangeListener(
			CompoundButton.OnCheckedChangeListener listener) {
		checkBox.setOnCheckedChangeListener(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The width comes straight from the spec's size whatever its mode, so the row claims the
		// whole offered width, while the height keeps what super.onMeasure computed.
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		ChecklistItemView$LayoutParams params = (ChecklistItemView$LayoutParams) getLayoutParams();
		// Writing the width back keeps the params in step with the measured width.
		params.width = measuredWidth;
		setMeasuredDimension(measuredWidth, getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			if (firstLayout) {
				firstLayout = false;
			} else {
				if (itemListener != null) {
					ItemLayoutListener listener = itemListener;
				}
			}
		}
	}

	public final void setItemListener(ItemLayoutListener layoutListener) {
		this.itemListener = layoutListener;
	}
}
