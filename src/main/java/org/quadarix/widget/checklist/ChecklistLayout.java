/*
 * Turns a note's text or item list into a vertical stack of ChecklistItemView rows inside a
 * ChecklistContainer, and treats the first row as a title without a checkbox. setText, setItems
 * and refresh all rebuild in the same order: empty the container and this layout, re-add the
 * container, then run populateViews. populateViews builds one row per item and indexes it by the
 * row's hashCode in viewsById and positionMap. items, focusedIndex, selectionStart and
 * focusedEditText are package-visible so the listener objects, each given this layout, can reach
 * them. pages holds snapshots of the item list that previousPage and nextPage reload through
 * setItems, and animateChild sorts items and has animateShift restack and slide the rows.
 */
package org.quadarix.widget.checklist;

import org.quadarix.gnotes.util.CommonUtils;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.log.Logger;
import org.quadarix.gnotes.model.ChecklistItem;
import org.quadarix.gnotes.theme.ThemeManager;
import org.quadarix.gnotes.util.DisplayUtils;
import org.quadarix.gnotes.util.ListUtils;
import org.quadarix.gnotes.util.StringUtils;
import org.quadarix.widget.AutoLinkEditText;
import org.quadarix.widget.AutoLinkListener;
import org.quadarix.widget.LinkHandler;
import org.quadarix.widget.ResizeLayout;

/**
 * Lays out the checklist items, one ChecklistItemView per item.
 */

public class ChecklistLayout extends LinearLayout {

	private GNotesApplication app;
	final String tag = ChecklistLayout.class.getSimpleName();

	private Context context;
	private AutoLinkListener autoLinkListener;
	private ResizeLayout scrollLayout;
	private LinkHandler linkHandler;

	private EditText titleEditText;

	private String text;// text the checklist was built from
	ThemeManager theme;

	/**
	 * This tag goes on every row's edit text so findViewWithTag can pick it out of a row; the rows
	 * themselves are tagged with their Integer index.
	 */
	private final String tagKey = "editViewTag";
	ArrayList<ChecklistItem> items;
	/**
	 * Holds snapshots of items. setText and setItems add the first page only when none exists, and
	 * resetPages replaces them all with a single page.
	 */
	ArrayList<ChecklistPage> pages = new ArrayList<ChecklistPage>();
	int currentPage = 0;
	ChecklistContainer container;
	private HashMap<Integer, View> viewsById = new HashMap<Integer, View>();

	private View.OnKeyListener keyListener;

	HashMap<ChecklistItemView$LayoutParams, Animation> animations = new HashMap<ChecklistItemView$LayoutParams, Animation>();
	private final int animationDuration = 400;
	/**
	 * Maps a row's viewHash to its current index in items. populateViews fills it, and
	 * animateChild clears it for animateShift to refill.
	 */
	HashMap<Integer, Integer> positionMap = new HashMap<Integer, Integer>();
	private int selectionStart = 0;
	/**
	 * Index of the row to focus on the next rebuild; -1 focuses nothing because no row carries
	 * that tag.
	 */
	int focusedIndex = -1;
	EditText focusedEditText = null;

	private final int modeOne = 1;
	private final int modeTwo = 2;
	private final int modeFive = 5;
	private final int modeSix = 6;
	/**
	 * ensureTrailingItem only acts in modeTwo, so with this default it leaves items unchanged.
	 */
	int mode = modeSix; // defaults to modeSix
	boolean enabled = true;

	PageListener pageListener;

	boolean changed = false;

	public ChecklistLayout(Context context) {
		super(context);
		this.context = context;
		this.app = (GNotesApplication) context.getApplicationContext();
		theme = new ThemeManager(app);
		setBackgroundDrawable(new BitmapDrawable());
		items = new ArrayList<ChecklistItem>();
		// The container is created here but only attached by addContainerView during a rebuild.
		container = new ChecklistContainer(context);
		container.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public ChecklistLayout(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.app = (GNotesApplication) context.getApplicationContext();
		theme = new ThemeManager(app);

		setBackgroundDrawable(new BitmapDrawable());
		items = new ArrayList<ChecklistItem>();
		container = new ChecklistContainer(context);
		container.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public final void setScrollLayout(ResizeLayout scrollLayout) {
		this.scrollLayout = scrollLayout;
	}

	public final void setAutoLinkListener(AutoLinkListener autoLinkListener) {
		this.autoLinkListener = autoLinkListener;
	}

	@Override
	public void setOnKeyListener(android.view.View.OnKeyListener keyListener) {
		this.keyListener = keyListener;
	}

	public final void setLinkHandler(LinkHandler linkHandler) {
		this.linkHandler = linkHandler;
	}

	public final void setText(String text) {
		this.text = text;
		int itemTotal;
		if (container != null)
			container.removeAllViews();
		this.removeAllViews();
		items.clear();
		addContainerView();
		if (!StringUtils.isEmpty(this.text)) {
			// String.split drops trailing empty strings, so trailing newlines never produce items;
			// e.g. "Groceries\nmilk\n\neggs" splits into Groceries, milk, "" and eggs.
			String[] lineItems = this.text.split("\n");
			itemTotal = lineItems.length;
			for (int i = 0; i < lineItems.length; i++) {
				// An empty line in the middle becomes a trailing newline on the previous item
				// instead of an item of its own, so the example yields Groceries, "milk\n" and
				// eggs. Empty lines before the first item are dropped.
				if (StringUtils.isEmpty(lineItems[i])
						&& (i != lineItems.length - 1)) {
					if (i != 0 && items.size() > 0) {
						ChecklistItem previousItem = items
								.get(items.size() - 1);
						previousItem.content = previousItem.content + "\n";
					}
				} else {
					ensureTrailingItem(items.size());
					ChecklistItem item = new ChecklistItem();
					item.content = lineItems[i];
					item.checked = false;
					items.add(item);
				}
				if (i == lineItems.length - 1) {
					ensureTrailingItem(items.size());
				}
			}
			// A text of one line becomes the title plus one empty item.
			if (itemTotal == 1) {
				ChecklistItem item = new ChecklistItem();
				item.content = "";
				item.checked = false;
				items.add(item);
				ensureTrailingItem(items.size());
			}

			if (pages.size() == 0) {
				ChecklistPage page = new ChecklistPage(this);
				// pages.size() is still 0 here, so the first page records focusedIndex -1.
				page.focusedIndex = pages.size() - 1;
				page.selectionStart = 0;
				ArrayList<ChecklistItem> itemBackup = (ArrayList<ChecklistItem>) ListUtils.copy(items);
				page.items = itemBackup;
				pages.add(page);
			}
			populateViews();
		}
	}

	public final void clear() {
		if (container != null)
			container.removeAllViews();
		this.removeAllViews();
		// resetPages runs before items.clear(), so the single page it creates holds the items as
		// they were before clearing.
		resetPages();
		items.clear();
	}

	public final synchronized void setItems(ArrayList<ChecklistItem> sItem) {
		// The text is rebuilt by joining each content with a newline and no trailing newline; e.g.
		// items Title and milk give "Title\nmilk".
		StringBuffer b = new StringBuffer();
		int total = sItem.size();
		for (int i = 0; i < total; i++) {
			b.append(sItem.get(i).content);
			if (i != total - 1) {
				b.append("\n");
			}
		}

		text = b.toString();
		// From here on, items refers to the ListUtils.copy result rather than to sItem.
		items = (ArrayList<ChecklistItem>) ListUtils.copy(sItem);

		if (container != null)
			container.removeAllViews();

		this.removeAllViews();
		addContainerView();
		// Unlike setText, this method builds the rows before it creates the first page.
		populateViews();
		if (pages.size() == 0) {
			ChecklistPage page = new ChecklistPage(this);
			page.focusedIndex = pages.size() - 1;
			page.selectionStart = 0;
			ArrayList<ChecklistItem> itemBackup = (ArrayList<ChecklistItem>) ListUtils.copy(items);
			page.items = itemBackup;
			pages.add(page);
		}
	}

	/**
	 * Discards every page and starts over with one page that holds a copy of the current items,
	 * focusedIndex -1 and selectionStart 0; it returns that page's list.
	 */
	public final ArrayList<ChecklistItem> resetPages() {
		pages.clear();
		ChecklistPage page = new ChecklistPage(this);
		page.focusedIndex = pages.size() - 1;
		page.selectionStart = 0;
		ArrayList<ChecklistItem> itemBackup = (ArrayList<ChecklistItem>) ListUtils.copy(items);
		page.items = itemBackup;
		pages.add(page);
		return page.items;
	}

	/**
	 * Rebuilds all rows from items and leaves text and pages untouched.
	 */
	public final synchronized void refresh() {
		if (container != null)
			container.removeAllViews();

		this.removeAllViews();
		addContainerView();
		populateViews();
	}

	public final ArrayList<ChecklistItem> getItems() {
		return items;
	}

	/**
	 * Estimates the content height by laying out each row's text again with StaticLayout and
	 * summing the heights, instead of reading view heights.
	 */
	public final int getContentHeight() {
		int total = container.getChildCount();
		int height = 0;
		for (int i = 0; i < total; i++) {
			View view = container.getChildAt(i);
			if (view instanceof ChecklistItemView) {
				ChecklistItemView itemView = (ChecklistItemView) view;
				AutoLinkEditText text = itemView.getEditText();
				// Measures each item row's own content at screen width minus 8dp with the same
				// 1.2 line spacing used by the rows.
				StaticLayout currentLayout = new StaticLayout(text.getText()
						.toString(), text.getPaint(),
						CommonUtils.getScreenWidth() - DisplayUtils.dpToPx(app, 8),
						Layout.Alignment.ALIGN_NORMAL, 1.2f, 0f, false);
				height += currentLayout.getHeight();
			}
		}

		// With no item rows in the container the sum stays 0, and the layout's own current height
		// is returned.
		if (height == 0) {
			height = getHeight();
		}
		return height;
	}

	private void addContainerView() {
		addView(container);
	}

	/**
	 * Falls back to this layout's own window token when no row has focus.
	 */
	public final IBinder getFocusedWindowToken() {
		if (focusedEditText != null) {
			return focusedEditText.getWindowToken();
		} else {
			return getWindowToken();
		}
	}

	private void populateViews() {
		AutoLinkEditText editText;
		viewsById.clear();
		float scale = 1f;
		float ratio = app.getTextScaleRatio();
		// Sets the text scale: mode 0 multiplies sizes by the ratio, mode 2 divides by it, and any
		// other mode keeps 1; e.g. ratio 1.25 in mode 2 gives a scale of 0.8.
		switch (app.getTextScaleMode()) {
		case 0:
			scale = ratio;
			break;
		case 2:
			scale = 1f / ratio;
			break;
		}
		for (int i = 0; i < items.size(); i++) {
			ChecklistItemView v = new ChecklistItemView(context);
			editText = v.getEditText();
			CheckBox checkBox = v.getCheckBox();
			ChecklistItem item = items.get(i);
			v.setAutoLinkListener(autoLinkListener);
			String content = item.content;
			if (i == 0) {
				// The title row removes newlines for display only; item.content keeps them.
				content = content.replace("\n", "");
			}
			editText.setText(content);
			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.getTextSize() * scale);

			// Each listener gets the row's hashCode, the same key written to item.viewHash and
			// used in viewsById and positionMap.
			v.addTextWatcher(new ItemTextWatcher(this, v.hashCode(), editText));
			v.setOnFocusChangeListener(new ItemFocusListener(this, v.hashCode(), editText));
			v.setStrikeThrough(item.checked);

			if (keyListener != null) {
				v.setOnKeyListener(keyListener);
			}

			v.setTextColor(item.checked ? theme.getCheckedTextColor() : theme.getTextColor());
			v.setLinkTextColor(theme.getLinkColor());
			v.setLinkHandler(linkHandler);
			v.setChecked(item.checked);

			// The title row gets no checked-change listener, and its checkbox is hidden below.
			if (i != 0) {
				v.setOnCheckedChangeListener(new ItemCheckedListener(this, item, v, editText));
			}

			v.setItemListener(new ItemLayoutChangeListener(this, v.hashCode()));
			if (i == 0) {
				titleEditText = editText;
				checkBox.setVisibility(View.GONE);
				// setTextAppearance resets the text size, so the scale is applied again two lines
				// further on.
				editText.setTextAppearance(context, android.R.style.TextAppearance_Large);
				v.setTextColor(theme.getTextColor());
				editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.getTextSize() * scale);
				editText.setGravity(Gravity.BOTTOM);

				editText.setHint(R.string.checklist_title_hint);
			} else if (i == 1) {
				if (items.size() > 2)
					editText.setHint("");
				else
					editText.setHint(R.string.checklist_item_hint);
			}
			editText.setTag(tagKey);
			// Tagging the row with its Integer index lets focus restoration and
			// deleteEmptyFocusedItem find it with findViewWithTag(focusedIndex).
			v.setTag(i);
			item.viewHash = v.hashCode();

			viewsById.put(item.viewHash, v);
			positionMap.put(item.viewHash, i);
			container.addView(v);
		}
		// Focus returns to row focusedIndex. The caret is moved only when selectionStart is
		// non-zero and lies strictly inside the text.
		View viewToFocus = container.findViewWithTag(focusedIndex);
		if (viewToFocus != null) {
			EditText view = (EditText) viewToFocus.findViewWithTag(tagKey);
			view.requestFocus();
			if (selectionStart != 0
					&& selectionStart < view.getText().toString().length())
				view.setSelection(selectionStart);
		}
	}

	/**
	 * Acts only in modeTwo, for a positive index equal to focusedIndex; setText passes
	 * items.size(), so index - 1 is the last item. When that item spans more than one line, its
	 * last character is cut off and an empty item is appended; e.g. "milk\n" becomes "milk"
	 * followed by a new empty item.
	 */
	private void ensureTrailingItem(int index) {
		if (index > 0 && mode == modeTwo) {
			if (index == focusedIndex) {
				String item = items.get(index - 1).content;
				if (countLines(item) > 1) {
					int itemLen = item.length();
					CharSequence newItem = item.subSequence(0, itemLen - 1);
					items.get(items.size() - 1).content = newItem.toString();
					ChecklistItem editItem = new ChecklistItem();
					editItem.content = "";
					editItem.checked = false;
					items.add(editItem);
				}
			}
		}
	}

	/**
	 * Restores focus and caret from the page, rebuilds through setItems, then reports the page
	 * index and page count. An index past the last page does nothing.
	 */
	private void loadCurrentPage() {
		if (currentPage < pages.size()) {
			ChecklistPage page = pages.get(currentPage);
			focusedIndex = page.focusedIndex;
			selectionStart = page.selectionStart;
			if (page.items != null) {
				setItems(page.items);
			}
			if (pageListener != null) {
				pageListener.onPageChanged(currentPage, pages.size());
			}
		}
	}

	public final void previousPage() {
		currentPage--;
		if (currentPage < 0) {
			currentPage = 0;
		}
		loadCurrentPage();
	}

	public final void nextPage() {
		currentPage++;
		loadCurrentPage();
	}

	public final void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}

	static void enableAnimations(ChecklistLayout layout) {
		layout.enabled = true;
	}

	public final void disableAnimations() {
		enabled = false;
	}

	public final void setChanged(boolean changed) {
		this.changed = changed;
	}


	public static ArrayList<ChecklistItem> copyItems(ArrayList<ChecklistItem> items) {
		return (ArrayList<ChecklistItem>) ListUtils.copy(items);
	}

	/**
	 * Replaces the focused edit text's selection, or inserts at the caret when nothing is
	 * selected, then moves the caret after the new text; e.g. selection 3 to 5 with "ab" leaves
	 * the caret at 5. Without a focused row it does nothing.
	 */
	public final void insertText(CharSequence text) {
		if (focusedEditText != null) {
			int start = focusedEditText.getSelectionStart();
			Editable editable = focusedEditText.getText();
			editable.replace(start, focusedEditText.getSelectionEnd(), text);
			focusedEditText.setSelection(start + text.length());
		}
	}

	public final EditText getFocusedEditText() {
		return focusedEditText;
	}

	public final EditText getTitleEditText() {
		return titleEditText;
	}

	/**
	 * The list follows the HashMap's key order, not row order.
	 */
	public final ArrayList<EditText> getAllEditTexts() {
		ArrayList<EditText> editTextList = new ArrayList<EditText>();
		for (Integer hashCode : viewsById.keySet()) {
			ChecklistItemView layout = (ChecklistItemView) viewsById
					.get(hashCode);
			if (layout != null) {
				editTextList.add(layout.getEditText());
			}
		}
		return editTextList;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first DEL event of a key repeat can delete a row; held-down repeats fall
	    // through to normal handling.
	    if (keyCode == KeyEvent.KEYCODE_DEL && event.getRepeatCount() == 0) {
	    	if (deleteEmptyFocusedItem()) {
	        	return true;
	        }
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// DEL is intercepted on key down before it is dispatched to the focused edit text, so an
		// empty row is removed instead of the key reaching the empty field.
		if (event.getKeyCode() == KeyEvent.KEYCODE_DEL
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (deleteEmptyFocusedItem()) {
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Returns whether a row was removed. The title at index 0 is never removed, and an empty
	 * focused row is removed only while more than one item exists. After a removal, focus moves to
	 * the previous row, the rows are rebuilt through setItems and itemRemovedListener is told.
	 */
	private boolean deleteEmptyFocusedItem() {
		boolean changed = false;
		if (focusedIndex == 0) {
			return changed;
		}

		View viewToFocus = container.findViewWithTag(focusedIndex);
		if (viewToFocus != null) {
			EditText editText = (EditText) viewToFocus
					.findViewWithTag(tagKey);
			if (StringUtils.isEmpty(editText.getText().toString())) {
				if (items.size() > 1) {
					items.remove(focusedIndex);
					focusedIndex--;
					setItems(this.items);
					changed = true;
					if (itemRemovedListener != null) {
						itemRemovedListener.onItemRemoved();
					}
				}
			}
		}

		return changed;
	}

	static int lineCount(String text) {
		return countLines(text);
	}

	/**
	 * Counts newline characters plus one, so "" gives 1 and "a\nb" gives 2.
	 */
	private static int countLines(String text) {
		int count = 1;
		char[] content = text.toCharArray();
		for (int i = 0; i < content.length; i++) {
			if ('\n' == content[i]) {
				count += 1;
			}
		}
		return count;
	}

	ItemRemovedListener itemRemovedListener;

	public final void setItemRemovedListener(ItemRemovedListener listener) {
		this.itemRemovedListener = listener;
	}

	// sorts the items and animates them to their new positions
	static void animateChild(ChecklistLayout layout) {
		long startTime = System.currentTimeMillis();
		Logger.debug(layout.tag, "animateChild start sort....");
		Collections.sort(layout.items, ChecklistItem.SORT_COMPARATOR);
		long sortedTime = System.currentTimeMillis();
		Logger.debug(layout.tag, "animateChild stop sort...." + (sortedTime - startTime));
		// positionMap is cleared, then refilled by animateShift for every item it walks, which
		// here is the whole list.
		layout.positionMap.clear();
		layout.animateShift(layout.items.size() - 1);
		Logger.debug(layout.tag,
				"animateChild stop animation...." + (System.currentTimeMillis() - sortedTime));
	}

	@TargetApi(8)
	final synchronized void animateShift(int position) {
		int parentHeight = container.getPaddingTop();
		ChecklistItemView$LayoutParams firstParams = getItemParams(0);
		ChecklistItemView$LayoutParams lastParams = getItemParams(position);
		int start = 0;
		int end;
		if (position < 0) {
			end = 0;
			start = position;
		} else {
			end = position;
		}
		// When both end rows have params, the stack starts at the first or last row's top, but a
		// start of 0 resets it to the top padding. If either row is missing, every item is walked
		// instead.
		if (firstParams != null && lastParams != null) {
			if (firstParams.top < lastParams.top) {
				parentHeight = firstParams.top;
			} else {
				parentHeight = lastParams.top;
			}
			if (start == 0) {
				parentHeight = container.getPaddingTop();
			}
		} else {
			start = 0;
			end = items.size();
		}
		// The visible window runs from scrollY to scrollY plus the scroll view height; with no
		// scroll layout both are 0 and no row qualifies for an animation.
		int scrollY = scrollLayout == null ? 0 : scrollLayout.getScrollY();
		int scrollH = scrollLayout == null ? 0 : scrollLayout.getHeight()
				+ scrollY;

		int last = end <= items.size() - 1 ? end : items.size() - 1;
		int limit = start < 0 ? 0 : start;

		for (int i = limit; i <= last; i++) {
			ChecklistItem item = items.get(i);
			positionMap.put(item.viewHash, i);
			if (viewsById.containsKey(item.viewHash)) {
				View view = viewsById.get(item.viewHash);
				// A null view ends the pass, and the rows after it keep their old tops.
				if (view == null) {
					break;
				}
				ChecklistItemView$LayoutParams itemParams = ((ChecklistItemView$LayoutParams) view
						.getLayoutParams());

				// the old top
				final int startV = itemParams.top;
				// the new top
				itemParams.top = parentHeight;
				int endV = itemParams.top;

				// relayout to the new top
				view.requestLayout();

				// animate only items that are visible before or after the move
				if ((scrollY < startV && startV < scrollH) || (scrollY < endV && endV <= scrollH)) {
					int diff = startV - endV;
					int toY = 0;
					// A row that moves below the visible window stops its animation at the
					// window's bottom edge, because toY works out to scrollH - endV.
					if (endV > scrollH) {
						toY = diff - (startV - scrollH);
					}
					int distance = Math.abs(diff - toY);
					if (distance != 0) {
						TranslateAnimation animation = new TranslateAnimation(0, 0, diff, toY);
						// Duration grows with the number of rows travelled: distance divided by
						// row height, divided again by 7 when above 7. E.g. 100px rows moving
						// 2100px travel 21 rows, giving 3 x 400 = 1200 ms, while a trip of 7 rows
						// or fewer takes 400 ms.
						int multi = 1;
						if (distance != 0 && view.getMeasuredHeight() != 0) {
							multi = distance / view.getMeasuredHeight();
							if (multi > 7) {
								multi = Math.max(multi / 7, 1);
							} else {
								multi = 1;
							}
						}
						animation.setDuration(multi * animationDuration);
						animation.setInterpolator(new AccelerateDecelerateInterpolator());
						// No fill-after, so the translation is dropped when the animation ends and
						// the row stays at its laid-out position.
						animation.setFillAfter(false);
						animation.setAnimationListener(new ItemAnimationListener(this, view, itemParams));

						view.startAnimation(animation);
					}
				}
				parentHeight += view.getMeasuredHeight();// new top for the next
															// item
			}
		}
	}

	/**
	 * Returns the params of the row showing items[position], or null for an out-of-range position
	 * or for an item without a registered row.
	 */
	private ChecklistItemView$LayoutParams getItemParams(int position) {
		ChecklistItemView$LayoutParams params = null;
		if (position >= 0 && position < items.size()) {
			ChecklistItem item = items.get(position);
			if (item != null && viewsById.containsKey(item.viewHash)) {
				View view = viewsById.get(item.viewHash);
				if (view == null)
					return null;
				params = (ChecklistItemView$LayoutParams) view.getLayoutParams();
			}
		}
		return params;
	}

	/**
	 * Returns the first index after nextIndex whose content contains term. If nothing matches, or
	 * nextIndex is not in 0 to size-2, nextIndex is returned unchanged.
	 */
	public final int findNextIndex(String term,int nextIndex) {
		int len = items.size();
		if(nextIndex >=0 && nextIndex < len-1){
			for(int i=nextIndex+1; i<len; i++){
				ChecklistItem item = items.get(i);
				if(item!=null){
					String text = item.content;
					if(text.contains(term)){
						nextIndex=i;
						break;
					}
				}
			}
		}
		
		return nextIndex;
	}
	
	/**
	 * Mirrors findNextIndex but searches backward; previousIndex must be in 1 to size-1.
	 */
	public final int findPreviousIndex(String term, int previousIndex) {
		int len = items.size();
		if(previousIndex >0 && previousIndex < len){
			for(int i=previousIndex-1; i>=0; i--){
				ChecklistItem item = items.get(i);
				if(item!=null){
					String text = item.content;
					if(text.contains(term)){
						previousIndex=i;
						break;
					}
				}
			}
		}
		
		return previousIndex;
	}
	
	/**
	 * Binary search over row tops, which relies on tops rising with index, for the last row whose
	 * top is not greater than y; the loop stops when the midpoint repeats. E.g. tops 0, 100, 200
	 * with y 150 probe index 1, then 2, then 1 again, and return 1.
	 */
	public final int findIndexByY(int y) {
		int min = 0;
		int max = items.size() - 1;

		int index = -1;
		int itemY_old = -1;

		while (true) {
			index = (min + max + 1) / 2;
			if (index == itemY_old) {
				break;
			} else {
				itemY_old = index;
			}

			int itemY = getItemTop(index);

			if (itemY < y) {
				min = index;
			} else if (itemY > y) {
				max = index - 1;
			} else {
				break;
			}
		}

		return index;
	}

	/**
	 * Returns 0 when the index has no row.
	 */
	public final int getItemTop(int index) {
		ChecklistItemView$LayoutParams params = getItemParams(index);
		if (params != null)
			return params.top;
		else
			return 0;
	}
}
