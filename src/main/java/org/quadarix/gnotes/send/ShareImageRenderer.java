/*
 * Renders a note as one shareable bitmap. The bitmap holds a tiled background and a thin frame
 * whose bottom edge breaks around a centered caption. Inside the frame it draws an optional title,
 * then either a checklist or body text, then the note's image attachments stacked below.
 * renderNote first measures each section with the measure helpers so the bitmap height is known
 * before drawing, then draws the sections top to bottom by translating one Canvas. The measuring
 * and drawing passes share the dimension fields and getImageScale so their sizes agree, and an
 * optional last step shrinks a bitmap whose PNG encoding is too large.
 */
package org.quadarix.gnotes.send;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.text.BidiFormatter;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.List;
import java.util.Locale;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.ChecklistItem;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.gnotes.util.ViewUtils;
import org.quadarix.gnotes.util.SystemUtils;
import org.quadarix.gnotes.util.ImageUtils;

public final class ShareImageRenderer {

    private Resources res;
    /**
     * Pixel sizes read once from dimension resources; cornerWidth is the inset of the frame lines
     * from the left, top and right edges, and marginBottom is the distance of the bottom frame
     * line above the bitmap's bottom.
     */
    private int cornerWidth, marginBottom, paddingContent, marginBottomContent, paddingItem;
    private int titleTextSize, contentTextSize;

    /**
     * Resources come from the application instance rather than a passed Context, so create() takes
     * no arguments.
     */
    private ShareImageRenderer() {
        res = GNotesApplication.getInstance().getResources();
        cornerWidth = res.getDimensionPixelSize(R.dimen.send_frame_width);
        marginBottom = res.getDimensionPixelSize(R.dimen.send_margin_bottom);
        paddingContent = res.getDimensionPixelSize(R.dimen.send_content_padding);
        marginBottomContent = res.getDimensionPixelSize(R.dimen.send_content_margin_bottom);
        paddingItem = res.getDimensionPixelSize(R.dimen.send_item_padding);

        titleTextSize = res.getDimensionPixelSize(R.dimen.send_title_text_size);
        contentTextSize = res.getDimensionPixelSize(R.dimen.send_content_text_size);
    }


    public static ShareImageRenderer create() {
        return new ShareImageRenderer();
    }

    /**
     * Returns null when the bitmap cannot be allocated; otherwise the bitmap is at least as tall
     * as the longer screen side.
     */
    public final Bitmap renderNote(ShareData shareData, boolean toChineseWechat) {

        boolean isRtl = SystemUtils.isRtlLocale();

        int marginWindow = res.getDimensionPixelSize(R.dimen.window_margin);
        int screenWidth = res.getDisplayMetrics().widthPixels;
        int width = screenWidth - marginWindow;

        // For example, a 1080 px screen with a 48 px window margin gives width 1032, and with
        // cornerWidth 24 and paddingContent 32 the text column is 1032 - 48 - 64 = 920 px.
        int contentWidth = width - cornerWidth * 2 - paddingContent * 2;

        String firstText = shareData.getFirstItemText();
        float firstTitleTextSize = res.getDimensionPixelSize(R.dimen.send_title_text_size);
        // The title height already includes one paddingContent below it, and a null or empty title
        // adds nothing.
        int titleHeight = TextUtils.isEmpty(firstText) ? 0
                : getStaticHeightWithPadding(firstText, paddingContent, firstTitleTextSize, contentWidth);

        TextPaint contentPaint = new TextPaint();
        contentPaint.setTextSize(res.getDimensionPixelSize(R.dimen.send_content_text_size));
        contentPaint.setAntiAlias(true);
        contentPaint.setColor(res.getColor(R.color.black_alpha_90_light));

        int contentHeight = measureContentHeight(shareData, contentWidth);
        int imagesHeight = measureImagesHeight(shareData);

        // This sum must match how far the drawing pass later translates, or the lower content
        // falls outside the bitmap.
        int height = titleHeight + paddingContent + contentHeight + imagesHeight
                + marginBottomContent;

        WindowManager wm = (WindowManager) GNotesApplication.getInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Uses the longer screen side whatever the orientation, so a short note still fills at
        // least one screen height, with the extra rows left as plain background.
        int screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
        height = Math.max(height, screenHeight);

        // ARGB_4444 stores two bytes per pixel, half of ARGB_8888, at reduced color depth.
        Bitmap bitmap = CommonUtils.createBitmapSafely(width, height, Bitmap.Config.ARGB_4444);

        if (bitmap == null) {
            return null;
        }

        Canvas canvas = new Canvas(bitmap);

        drawTiledBackground(width, height, canvas);

        TextPaint fromPaint = new TextPaint();
        fromPaint.setTextSize(res.getDimensionPixelSize(R.dimen.send_from_text_size));
        fromPaint.setAntiAlias(true);
        fromPaint.setColor(res.getColor(R.color.black_alpha_36_light));

        String fromText = res.getString(R.string.send_from);
        float fromWidth = fromPaint.measureText(fromText);

        // These locals shadow the fields of the same names and read the same resources.
        int cornerWidth = res.getDimensionPixelSize(R.dimen.send_frame_width);
        int marginBottom = res.getDimensionPixelSize(R.dimen.send_margin_bottom);
        int paddingTextBg = res.getDimensionPixelSize(R.dimen.send_from_text_padding);
        int fromTextSize = res.getDimensionPixelSize(R.dimen.send_from_text_size);

        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(res.getDimensionPixelSize(R.dimen.divider_1));
        linePaint.setColor(res.getColor(R.color.send_line_color));

        // 绘制顶边
        canvas.drawLine(cornerWidth,
                cornerWidth,
                width - cornerWidth,
                cornerWidth, linePaint);

        // 绘制左边
        canvas.drawLine(cornerWidth, cornerWidth,
                cornerWidth,
                height - marginBottom, linePaint);
        // 绘制右边
        canvas.drawLine(width - cornerWidth,
                cornerWidth,
                width - cornerWidth,
                height - marginBottom, linePaint);

        // 绘制底边，中间留出文字的位置
        canvas.drawLine(cornerWidth,
                height - marginBottom,
                (width - fromWidth) / 2 - paddingTextBg,
                height - marginBottom, linePaint);

        // The bottom line leaves a centered gap of fromWidth plus paddingTextBg on each side; with
        // width 1032, fromWidth 200 and padding 16, the left part ends at 400 and this part starts
        // at 632.
        canvas.drawLine((width + fromWidth) / 2 + paddingTextBg,
                height - marginBottom,
                width - cornerWidth,
                height - marginBottom, linePaint);

        // The baseline sits half the caption's text size below the bottom line, less 1 dp, so the
        // caption appears roughly centered on the line.
        canvas.drawText(fromText, (width - fromWidth) / 2,
                height - marginBottom + fromTextSize / 2 - CommonUtils.dpToPx(GNotesApplication.getInstance(), 1.0F)
                , fromPaint);

        canvas.save();

        // From here the origin is the top-left of the text column, and every later drawing step is
        // relative to it.
        int topY = cornerWidth + paddingContent;
        canvas.translate(paddingContent + cornerWidth, topY);

        // Restored right after the title is drawn, so the title's right-to-left shift does not
        // carry over to the body.
        canvas.save();

        if (!TextUtils.isEmpty(firstText)) {
            TextPaint titlePaint = new TextPaint();
            titlePaint.setAntiAlias(true);
            titlePaint.setTextSize(titleTextSize);

            StaticLayout titleLayout = new StaticLayout(firstText, titlePaint, contentWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
            // In a right-to-left locale, a title that fits on one line and is not itself
            // right-to-left is shifted by the unused width so it ends at the right edge; a 300 px
            // title in a 920 px column moves 620 px.
            if (isRtl) {
                float titleWidth = titlePaint.measureText(firstText);
                if (titleWidth < contentWidth) {
                    if (!BidiFormatter.getInstance(Locale.getDefault()).isRtl(firstText)) {
                        canvas.translate(contentWidth - titleWidth, 0);
                    }
                }
            }
            titleLayout.draw(canvas);
            canvas.restore();
            canvas.translate(0, titleLayout.getHeight() + paddingContent);
        }
        // Restoring to this count discards every shift made while drawing the body, so the step
        // below moves down by the measured contentHeight instead.
        int n = canvas.save();
        if (shareData.isChecklist()) {
            drawCheckItems(shareData, contentWidth, canvas, contentPaint, isRtl);
        } else {
            CharSequence content = shareData.getText();
            if (content != null) {
                StaticLayout contentLayout = new StaticLayout(content, contentPaint,
                        contentWidth, Layout.Alignment.ALIGN_NORMAL, 1.3f, 0, false);
                if (isRtl) {
                    float curContentWidth = contentPaint.measureText(content.toString());
                    if (curContentWidth < contentWidth && !BidiFormatter
                            .getInstance(Locale.getDefault()).isRtl(content.toString())) {
                        canvas.translate(contentWidth - curContentWidth, 0);
                    }
                } else {
                    // Left-to-right body text is nudged 3 dp to the right.
                    canvas.translate(CommonUtils.dpToPx(GNotesApplication.getInstance(), 3.0F), 0);
                }
                contentLayout.draw(canvas);
            }
            canvas.translate(0, contentHeight);
        }
        canvas.restoreToCount(n);
        // For plain text, contentHeight already includes two paddingContent.
        canvas.translate(0, contentHeight);

        canvas.save();
        drawImages(shareData, contentWidth, canvas);
        canvas.restore();

        // The bitmap is scaled when its PNG bytes pass one million; at 2,500,000 bytes the ratio
        // is 2.5, so a 1032 x 2000 bitmap becomes 412 x 800.
        if (toChineseWechat) {
            byte[] data = ImageUtils.toPngBytes(bitmap);
            if (data.length > 1000000) {
                float ratio = 1.0f * data.length / (1000 * 1000);
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / ratio),
                        (int) (bitmap.getHeight() / ratio), false);
            }
        }

        return bitmap;
    }

    /**
     * The loops round up, so a 2000 px height over a 300 px tile draws 7 rows, with the last row
     * cut off at the canvas edge; the decoded tile is recycled afterwards.
     */
    private void drawTiledBackground(int width, int height, Canvas canvas) {
        Bitmap bg = BitmapFactory.decodeResource(res, R.drawable.send_background);

        int bgWidth = bg.getWidth();
        int bgHeight = bg.getHeight();

        Paint bgPaint = new Paint();
        for (float i = 0; i < height * 1f / bgHeight; i++) {
            for (float j = 0; j < width * 1f / bgWidth; j++) {
                canvas.drawBitmap(bg, bgWidth * j, bgHeight * i, bgPaint);
            }
        }
        bg.recycle();
    }

    /**
     * Skips attachments that are not images, have an empty path or fail to decode. Each image is
     * stretched to the given width, with its height taken from getImageScale, the same factor
     * measureImagesHeight uses; the origin then moves below it.
     */
    private void drawImages(ShareData shareData, int width, Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        List<Attachment2> attachments = shareData.getAttachmentItems();
        for (int i = 0; i < attachments.size(); i++) {
            Attachment2 attachment = attachments.get(i);
            if (!attachment.isImageType() || TextUtils.isEmpty(attachment.localPath)) {
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(attachment.localPath);
            if (bitmap == null) {
                continue;
            }
            float scale = getImageScale(bitmap);
            float scaledHeight = bitmap.getHeight() * scale;

            // Filtering smooths the resize, and the scaled copy is recycled as soon as it has been
            // drawn.
            Bitmap scaledBmp = Bitmap.createScaledBitmap(bitmap, width, (int) scaledHeight, true);
            canvas.drawBitmap(scaledBmp, 0, 0, paint);
            scaledBmp.recycle();

            canvas.translate(0, scaledHeight);
            if (i < attachments.size() - 1) {
                canvas.translate(0, paddingContent);
            }
        }
    }

    /**
     * Each item is drawn between save and restore, and the origin then moves down by the item's
     * layout height plus two 5 dp gaps; an item whose title is null leaves the origin where it is.
     */
    private void drawCheckItems(ShareData shareData, int width, Canvas canvas, TextPaint textPaint,
                                boolean isRtl) {
        int checkedColor = res.getColor(R.color.iconColorPrimary_light);
        int uncheckedColor = res.getColor(R.color.iconColorTertiary_light);
        Bitmap bitmapOff = ViewUtils.getTintedBitmap(R.drawable.btn_check_buttonless_off_white,
                checkedColor);
        Bitmap bitmapOn = ViewUtils.getTintedBitmap(R.drawable.btn_check_buttonless_on_white,
                uncheckedColor);
        int itemWidth;

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        List<ChecklistItem> entries = shareData.getFilteredEntries();
        StaticLayout itemLayout;
        CharSequence itemText;
        for (ChecklistItem item : entries) {

            canvas.save();

            itemLayout = null;
            // The text column loses the checkbox width plus a gap of paddingContent; in
            // left-to-right mode the text starts after that gap, and in right-to-left mode the
            // checkbox sits at the right edge.
            itemWidth = width - bitmapOff.getWidth() - paddingContent;
            if (isRtl) {
                canvas.drawBitmap(item.checked ? bitmapOn : bitmapOff,
                        width - bitmapOff.getWidth(), 0, paint);
                itemText = item.title;
                if (itemText != null) {
                    itemLayout = new StaticLayout(itemText, textPaint, itemWidth,
                            Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
                    float curItemWidth = textPaint.measureText(itemText.toString());
                    // Right-to-left text is already aligned by the layout. Narrower left-to-right
                    // text is shifted so it ends beside the checkbox; with itemWidth 800 and text
                    // 300 px wide the shift is 500. The 2 dp drop applies only in this case.
                    if (curItemWidth < itemWidth) {
                        boolean alignedByLayout = BidiFormatter.getInstance(Locale.getDefault())
                                .isRtl(itemText.toString());
                        canvas.translate(alignedByLayout ? 0 : itemWidth - curItemWidth,
                                CommonUtils.dpToPx(GNotesApplication.getInstance(), 2.0F));
                    }
                    itemLayout.draw(canvas);
                }
            } else {
                canvas.drawBitmap(item.checked ? bitmapOn : bitmapOff, 0, 0, paint);
                canvas.translate(bitmapOff.getWidth() + paddingContent,
                        CommonUtils.dpToPx(GNotesApplication.getInstance(), 2.0F));
                itemText = item.title;
                if (itemText != null) {
                    itemLayout = new StaticLayout(itemText, textPaint, itemWidth,
                            Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
                    itemLayout.draw(canvas);
                }
            }

            canvas.restore();
            if (itemLayout != null) {
                canvas.translate(0, itemLayout.getHeight()
                                + CommonUtils.dpToPx(GNotesApplication.getInstance(), 5.0F)
                                + CommonUtils.dpToPx(GNotesApplication.getInstance(), 5.0F));
            }
        }

        bitmapOff.recycle();
        bitmapOn.recycle();
    }

    /**
     * Decodes each image only to read its size. It adds the scaled heights, then paddingContent
     * between consecutive decoded images, then two more around the block; 600 and 400 px with
     * padding 32 give 1096. Each float addition truncates the int total, and with no images the
     * result is 0.
     */
    private int measureImagesHeight(ShareData shareData) {
        int index;
        Bitmap bitmap;
        float scale;

        int height = 0;
        int imageCount = 0;
        List<Attachment2> attachments = shareData.getAttachmentItems();
        for (Attachment2 attach : attachments) {
            if (attach.isImageType() && !TextUtils.isEmpty(attach.localPath)) {
                bitmap = BitmapFactory.decodeFile(attach.localPath);
                if (bitmap == null) {
                    continue;
                }
                scale = getImageScale(bitmap);
                height += bitmap.getHeight() * scale;
                index = imageCount++;
                if (index > 0) {
                    height += paddingContent;
                }
                bitmap.recycle();
            }
        }

        if (height > 0) {
            height += paddingContent * 2;
        }

        return height;
    }

    /**
     * The scale fits the image to the shorter screen side minus two image margins; a 1080 px side
     * with 40 px margins gives 1000, so a 500 px wide image scales by 2.0.
     */
    private float getImageScale(Bitmap bitmap) {
        float scale;
        WindowManager wm = (WindowManager) GNotesApplication.getInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int shortWidth = Math.min(dm.widthPixels, dm.heightPixels);
        int margin = res.getDimensionPixelSize(R.dimen.send_note_image_margin);
        int contentWidth = shortWidth - margin - margin;
        scale = contentWidth * 1.0f / bitmap.getWidth();

        return scale;
    }

    /**
     * Each checklist item counts its wrapped title height, or the checkbox icon height if the
     * title is empty, plus two paddingItem. Plain text counts its height at 1.3 spacing plus two
     * paddingContent, and null text counts zero.
     */
    private int measureContentHeight(ShareData shareData, int contentWidth) {
        int contentHeight = 0;
        if (shareData.isChecklist()) {
            int curItemHeight;
            Bitmap bitmapOff = BitmapFactory.decodeResource(res,
                    R.drawable.btn_check_buttonless_off_white);

            List<ChecklistItem> entries = shareData.getFilteredEntries();
            for (ChecklistItem item : entries) {
                curItemHeight = bitmapOff.getHeight();
                if (!TextUtils.isEmpty(item.title)) {
                    curItemHeight = getStaticHeightWithPadding(item.title, 0, contentTextSize,
                            contentWidth - paddingContent - bitmapOff.getWidth());
                }
                contentHeight += curItemHeight + paddingItem * 2;
            }
            bitmapOff.recycle();
        } else {
            String content = shareData.getText();
            if (content != null) {
                contentHeight = getStaticHeightWithPadding(content, paddingContent * 2,
                        contentTextSize, contentWidth, 1.3f);
            }
        }

        return contentHeight;
    }

    private int getStaticHeightWithPadding(String s, int padding, float textSize, int width) {
        return getStaticHeightWithPadding(s, padding, textSize, width, 1);
    }

    /**
     * Builds a throwaway StaticLayout with a paint that sets only the text size, reads its height,
     * and adds the padding once.
     */
    private int getStaticHeightWithPadding(String s, int padding, float textSize, int width,
                                           float spacing) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);

        return new StaticLayout(s, textPaint, width, Layout.Alignment.ALIGN_NORMAL,
                spacing, 0, false).getHeight() + padding;
    }
}
