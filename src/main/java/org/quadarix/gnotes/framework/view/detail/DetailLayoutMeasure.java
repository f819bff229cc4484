/*
 * Computes the vertical space left for the gap row of a note's detail list. measure walks the rows
 * top to bottom and adds each row's height: wrapped text via StaticLayout for content and
 * checklist rows, and fixed resource dimensions for attachments, margins and ads. It stores the
 * leftover height, floored at a minimum, in a result object. Results are cached per
 * caller-supplied key in a small static map. Each result keeps per-text height caches, so
 * unchanged text is not laid out again. measureText is also used for single checklist rows.
 */
package org.quadarix.gnotes.framework.view.detail;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.List;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.attachment.ChecklistItem;
import org.quadarix.gnotes.framework.model.detail.item.AdsItem;
import org.quadarix.gnotes.framework.model.detail.item.DetailItem;
import org.quadarix.gnotes.config.ItemLayoutProvider;

public final class DetailLayoutMeasure {

    /**
     * Shared across all callers and keyed by the caller's long. It is filled only for non-zero
     * widths and is bounded by the clear-all policy in measure.
     */
    private static HashMap<Long, DetailLayoutMeasure> cache = new HashMap<>();

    // height left over for the gap item
    public int height;

    /**
     * Set to the params of the last image row measured. Until then it is full width with zero
     * height.
     */
    public FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 0);

    /**
     * Height caches keyed by text and width. contentCache, checklistCache and imageParamsCache are
     * cleared before each insert, so they hold at most one entry. plainCache is never cleared and
     * keeps one entry per distinct title and width.
     */
    private HashMap<TextKey, Integer> plainCache = new HashMap<>();
    private HashMap<TextKey, Integer> checklistCache = new HashMap<>();
    private HashMap<TextKey, Integer> contentCache = new HashMap<>();
    private HashMap<Integer, FrameLayout.LayoutParams> imageParamsCache = new HashMap<>();

    private static final int checklistHeaderMinHeight;

    private static final int paddingLeft;

    private static final int paddingRight;

    private static final int paddingTop;

    private static final int paddingBottom;

    private static final int textMinHeight;

    private static final int checklistLeftWidth;

    private static final int checklistRightWidth;

    private static final int attachHorizontalPadding;

    private static final int attachImageHeight;

    private static final int attachOtherHeight;

    private static final int attachMarginBottom;

    private static final int gapMinHeight;

    static {
        // Every dimension below is read once when the class loads and then stays fixed. The first
        // use therefore needs the application instance and its resources ready.
        Resources res = GNotesApplication.getInstance().getResources();
        checklistHeaderMinHeight = res.getDimensionPixelSize(R.dimen.checklist_header_min_height);

        paddingLeft = res.getDimensionPixelSize(R.dimen.detail_layout_padding_left);
        paddingRight = res.getDimensionPixelOffset(R.dimen.detail_layout_padding_right);
        paddingTop = res.getDimensionPixelSize(R.dimen.detail_layout_padding_top);
        paddingBottom = res.getDimensionPixelSize(R.dimen.detail_layout_padding_bottom);
        textMinHeight = res.getDimensionPixelSize(R.dimen.detail_text_view_min_height);
        checklistLeftWidth = res.getDimensionPixelSize(R.dimen.checklist_item_left_width);
        checklistRightWidth = res.getDimensionPixelSize(R.dimen.checklist_item_right_width);
        attachHorizontalPadding = res.getDimensionPixelSize(R.dimen.detail_attachment_horizontal_padding);
        attachImageHeight = res.getDimensionPixelSize(R.dimen.detail_attachment_image_view_height);
        attachOtherHeight = res.getDimensionPixelSize(R.dimen.detail_attachment_other_view_height);
        attachMarginBottom = res.getDimensionPixelSize(R.dimen.margin_bottom_detail_attach);
        gapMinHeight = res.getDimensionPixelSize(R.dimen.gap_min_height);
    }

    /**
     * Returns the height of one plain checklist row. The text is wrapped in the width left after
     * the left and right checklist columns, with 1.3 line spacing. Top and bottom item padding are
     * added and the result is floored at the item minimum height. Example: a layout of 60,
     * paddings of 10 each and a minimum of 48 give max(80, 48) = 80.
     */
    public static int measureText(int width, String text) {
        int textWidth = width - checklistLeftWidth - checklistRightWidth;

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(ItemLayoutProvider.getTextSize());

        // Null text is laid out as an empty string, which still yields one line's height.
        if (text == null) {
            text = "";
        }
        StaticLayout staticLayout = new StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL,
                1.3f, 0.0f, true);

        int height = ItemLayoutProvider.getItemPaddingTop()  + ItemLayoutProvider.getItemPaddingBottom() + staticLayout.getHeight();
        height = Math.max(height, ItemLayoutProvider.getItemMinHeight());
        return height;
    }

    /**
     * Returns the result object for cacheKey with height set to the space left over. A width of 0
     * returns a new, uncached object whose height stays 0, and no row is measured. A cached object
     * is reused and its height is overwritten, so earlier holders of the same key see the new
     * value.
     */
    public static DetailLayoutMeasure measure(long cacheKey,
                                              int width, int height, List<DetailItem> items) {
        DetailLayoutMeasure item;
        if (width == 0) {
            item = new DetailLayoutMeasure();
        } else {
            // The cache is cleared whole once it holds more than 200/20 = 10 entries. Inserting
            // into a map of 10 gives 11; the next miss clears it and leaves 1, so at most 11
            // entries exist.
            item = cache.get(cacheKey);
            if (item == null) {
                item = new DetailLayoutMeasure();
                // rough cache policy
                if (cache.size() > 200 / 20) {
                    cache.clear();
                }
                cache.put(cacheKey, item);
            }

            // Running total of row heights from the top of the list.
            int y = 0;
            for (DetailItem detailItem : items) {
                switch (detailItem.getType()) {
                    // The key uses the full width, but wrapping uses the width minus the left and
                    // right layout padding. Layout padding plus text height is floored at
                    // textMinHeight.
                    case CONTENT:
                        final int padding = paddingLeft + paddingRight;
                        TextKey contentKey = new TextKey((String) detailItem
                                .getData(), width);
                        Integer contentHeight = item.contentCache
                                .get(contentKey);
                        if (contentHeight == null) {
                            int width1 = contentKey.width - padding;
                            String text = contentKey.text;

                            TextPaint textPaint = new TextPaint();
                            textPaint.setTextSize(ItemLayoutProvider.getTextSize());

                            if (text == null) {
                                text = "";
                            }
                            StaticLayout staticLayout = new StaticLayout(text,
                                    textPaint, width1, Layout.Alignment.ALIGN_NORMAL,
                                    1.3f, 0.0f, true);
                            int h = staticLayout.getHeight();
                            contentHeight = Math.max(h + paddingTop
                                    + paddingBottom, textMinHeight);
                            // Clearing before insert keeps just the latest content text. A note
                            // with two different CONTENT rows relays out both on every pass.
                            item.contentCache.clear();
                            item.contentCache.put(contentKey, contentHeight);
                        }

                        y += contentHeight;
                        break;
                    case CHECKLIST: {
                        ChecklistItem checklist = (ChecklistItem) detailItem
                                .getData();
                        // A new checklist is measured as a bold header at the primary detail text
                        // size, floored at checklistHeaderMinHeight. Otherwise it is measured as a
                        // plain row through measureText.
                        if (checklist.isNew()) {
                            TextKey checklistHeaderKey = new TextKey(
                                    checklist.title, width);
                            Integer header_height = item.checklistCache
                                    .get(checklistHeaderKey);
                            if (header_height == null) {
                                int width1 = checklistHeaderKey.width - paddingLeft - paddingRight;
                                String text = checklistHeaderKey.text;

                                TextPaint textPaint = new TextPaint();
                                textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                                textPaint.setTextSize(GNotesApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.note_size_primary_detail));

                                if (text == null) {
                                    text = "";
                                }
                                StaticLayout staticLayout = new StaticLayout(text,
                                        textPaint, width1, Layout.Alignment.ALIGN_NORMAL,
                                        1.3f, 0.0f, true);
                                int h = staticLayout.getHeight();
                                header_height = Math.max(h
                                        + ItemLayoutProvider.getItemPaddingTop()
                                        + ItemLayoutProvider.getItemPaddingBottom(), checklistHeaderMinHeight);
                                item.checklistCache.clear();
                                item.checklistCache
                                        .put(checklistHeaderKey, header_height);
                            }
                            y += header_height;
                        } else {
                            TextKey key = new TextKey(
                                    ((ChecklistItem) detailItem.getData()).title, width);
                            Integer plain = item.plainCache.get(key);
                            if (plain == null) {
                                // plainCache is keyed by title and width only, so text-size
                                // preference changes are not reflected for titles already cached.
                                plain = measureText(key.width, key.text);
                                item.plainCache.put(key, plain);
                            }
                            y += plain;
                        }

                        break;
                    }
                    case ATTACH_IMAGE: {
                        // Image params depend only on width: the width less the horizontal padding
                        // on both sides, with the fixed image height. Example: width 1080 and
                        // padding 16 give 1048 by attachImageHeight.
                        FrameLayout.LayoutParams params = item.imageParamsCache.get(width);
                        if (params == null) {
                            params = new FrameLayout.LayoutParams(width - attachHorizontalPadding * 2,
                                    attachImageHeight);
                            item.imageParamsCache.clear();
                            item.imageParamsCache.put(width, params);
                        }

                        // Every image row shares this one params object, which is exposed through
                        // layoutParams.
                        item.layoutParams = params;

                        y = y + params.height + attachMarginBottom;
                        break;
                    }
                    // File rows, margins and ads add fixed heights plus the bottom margin where
                    // shown. GAP rows, and any type not listed here, add nothing.
                    case ATTACH_FILE:
                        y = y + attachOtherHeight + attachMarginBottom;
                        break;
                    case MARGIN:
                        y = y + attachMarginBottom;
                        break;
                    case ADS:
                        y = y + ((AdsItem)detailItem).getHeight() + attachMarginBottom;
                        break;
                }
            }

            // Leftover space for the gap row, never below gapMinHeight. Example: height 1800 and y
            // 1500 give 300; y 2000 gives -200, so gapMinHeight is used.
            item.height = Math.max(height - y, gapMinHeight);
        }

        return item;
    }
}
