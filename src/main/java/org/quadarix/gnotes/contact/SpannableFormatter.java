/*
 * Keeps contact mentions in note text as short placeholder tokens drawn as chips. A mention label
 * has the form @"name", optionally followed by <values>, where the values are comma-separated
 * phone numbers or e-mail addresses. extractContacts swaps labels for tokens, restoreText swaps
 * them back, and insertContactSpan and applyContactSpans attach an ImageSpan chip to each token in
 * an Editable. The single shared instance owns the token-to-label map, so tokens resolve only
 * until clear() is called. showContactMenu looks up the contact behind a tapped token and shows
 * either the quick-contact card or a dialog listing its values.
 */
package org.quadarix.gnotes.contact;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.quadarix.common.adapter.BaseListAdapter;
import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.attachment.ContactInfo;
import org.quadarix.gnotes.util.DisplayUtils;
import org.quadarix.gnotes.util.TextHelper;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.widget.GNotesDialog;
import org.quadarix.widget.WatcherEditText;

public final class SpannableFormatter {
  private static SpannableFormatter instance;

  public static SpannableFormatter getInstance() {
    if (instance == null) {
      instance = new SpannableFormatter();
    }
    return instance;
  }

  /**
   * Matches a mention followed by one whitespace character; extractContacts leaves that character
   * in the text.
   */
  private static String separatorPattern = "@\"([^\"]+)\"\\s";

  /**
   * Tried in this order: mentions with a <values> list, mentions followed by whitespace, and a
   * mention at the very end of the text. Only the first pattern has a second group.
   */
  private static String[] patterns = { "@\"([^\"]+)\"<([^>]*)>", separatorPattern,
      "@\"([^\"]+)\"$" };

  // placeholder text shown in the editor -> full contact label
  private HashMap<String, String> spans = new HashMap<String, String>();

  /**
   * Private, so getInstance() is the only way to reach the shared token map.
   */
  private SpannableFormatter() {
  }

  /**
   * Handles only tokens present in the map. Each pattern is tried against the token's label; on a
   * match, the contact id is looked up by name and then by values, and an empty id means no device
   * contact was found.
   */
  public void showContactMenu(Activity activity, String part, Rect rect) {
    if (!spans.containsKey(part)) {
      return;
    }

    String name = "";
    String values = "";
    for (String pattern : patterns) {
      Pattern p = Pattern.compile(pattern);
      Matcher m = p.matcher(spans.get(part));
      if (m.find(0)) {
        name = m.group(1);
        values =
            m.groupCount() >= 2 ? m.group(2) : "";
      } else {
        continue;
      }

      String id = lookupContactName(name, values);
      if ("".equals(id)) {
        GNotesDialog dlg = new GNotesDialog(activity);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setTitle(name);

        if (TextUtils.isEmpty(values.trim())) {
          dlg.setMessage(R.string.contact_not_exist);
        } else {
          String[] items = values.split(",");
          if (items.length > 0) {
            List<String> list = new ArrayList<String>();
            for (String str : items) {
              list.add(str);
            }
            dlg.setView(R.layout.detail_dialog_list);

            ListView listView = (ListView) dlg.findViewById(android.R.id.list);
            listView.setAdapter(new BaseListAdapter(activity, list,
                R.layout.detail_dialog_contact_item, new ContactItemBinder(this, activity,
                dlg)));
            listView
                .setOnItemClickListener(new ContactItemClickListener(this, activity, dlg));
          }
        }

        dlg.show();
      } else {
        // A found id is appended to the Contacts content Uri, and the small quick-contact card is
        // anchored at rect.
        ContactsContract.QuickContact.showQuickContact(activity, rect,
                                                       Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id),
                                                       ContactsContract.QuickContact.MODE_SMALL, null);
      }
    }
  }

  /**
   * Puts a new token carrying a chip of the contact's display name at the selection start and maps
   * that token to contactInfo.toLabel(). Returns the editable untouched when the name is empty or
   * the selection lies outside the text.
   */
  public Editable insertContactSpan(Context context, Editable editable,
      TextPaint textPaint, ContactInfo contactInfo) {
    int start = Selection.getSelectionStart(editable);
    int end = Selection.getSelectionStart(editable);
    if (TextUtils.isEmpty(contactInfo.getDisplayName())
        || start < 0 || end > editable.length()) {
      return editable;
    }

    // Tokens are numbered by map size, and the map only grows between clears, so each new token is
    // unique; the fourth token added after a clear carries the number 3.
    String span = "\uFFFC" + spans.size() + "\uFFFC";
    spans.put(span, contactInfo.toLabel());

    Bitmap bitmap =
        drawContactSpan(context, contactInfo.getDisplayName(), textPaint);
    SpannableString spannable = new SpannableString(span);
    spannable
        .setSpan(new ImageSpan(GNotesApplication.getInstance(), bitmap,
            ImageSpan.ALIGN_BASELINE), 0, span.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    editable.replace(start, end, spannable);

    return editable;
  }

  /**
   * Re-attaches chips to every known token in the text. Unknown tokens, and labels without a
   * quoted name, are left as plain text.
   */
  public Editable applyContactSpans(Context context, Editable editable,
      TextPaint textPaint) {
    Pattern p = Pattern.compile("\uFFFC\\d+\uFFFC");
    String raw = editable.toString();
    Matcher m = p.matcher(raw);
    while (m.find()) {
      String text = raw.substring(m.start(), m.end());
      if (spans.containsKey(text)) {
        String label = spans.get(text);
        Matcher labelMatcher = Pattern.compile("@\"([^\"]+)\"").matcher(label);
        if (labelMatcher.find()) {
          String name = labelMatcher.group(1);

          Bitmap bitmap = drawContactSpan(context, name, textPaint);
          SpannableString spannable = new SpannableString(text);
          spannable.setSpan(
              new ImageSpan(GNotesApplication.getInstance(), bitmap,
                  ImageSpan.ALIGN_BASELINE), 0, text.length(),
                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

          // The replacement text is identical to the matched token, so positions found in raw stay
          // valid for the remaining matches.
          editable.replace(m.start(), m.end(), spannable);
        }
      }
    }

    return editable;
  }

  /**
   * Runs applyContactSpans between setRecordedInHistory(false) and setRecordedInHistory(true),
   * keeping the span pass out of the editor's recorded history.
   */
  public void spanAllContacts(WatcherEditText edit) {
    edit.setRecordedInHistory(false);
    applyContactSpans(edit.getContext(), edit.getText(), edit.getPaint());
    edit.setRecordedInHistory(true);
  }

  /**
   * Replaces every known token in text with its label, giving the plain form of the note; null or
   * empty input yields an empty string.
   */
  public String restoreText(String text) {
    if (TextUtils.isEmpty(text)) {
      return "";
    }
    Set<String> keys = spans.keySet();
    for (String key : keys) {
      if (text.contains(key)) {
        text = text.replace(key, spans.get(key));
      }
    }
    return text;
  }

  /**
   * Rewrites each mention label in raw as a new token recorded in the map, one pattern at a time.
   * Each pattern matches against a snapshot of the builder, so offset tracks how far the earlier
   * replacements in that pass have shifted later positions.
   */
  public String extractContacts(String raw) {
    String text = raw;
    if (!TextUtils.isEmpty(text)) {
      StringBuilder sb = new StringBuilder(text);
      for (String pattern : patterns) {
        String name = "";
        String values = "";
        // shift between positions in sb as this pattern found it and in sb now
        int offset = 0;
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(sb.toString());
        while (m.find()) {
          name = m.group(1);
          values =
              m.groupCount() >= 2 ? m.group(2) : "";

          int end = m.end();
          if (separatorPattern.equals(pattern)) {
            // For the separator pattern, the trailing whitespace is kept out of the replaced
            // range.
            end = m.end() - 1;
          }
          String label =
              new StringBuilder("@\"").append(name).append("\"")
                  .append(TextUtils.isEmpty(values) ? "" : "<" + values + ">")
                  .toString();
          if (TextUtils.isEmpty(name)) {
            continue;
          }

          // Example: a label @"Ann"<123> spanning positions 0 to 11 becomes a 3-character token,
          // so offset grows by 8 and a later match found at 20 is replaced at 12.
          int start = m.start() - offset;
          end = end - offset;
          // Matches whose shifted range falls outside the builder are skipped, and an inverted
          // range ends this pattern's pass.
          if (start >= 0 && end <= sb.length()) {
            if (start > end) {
              break;
            }
          } else {
            continue;
          }

          String span = "\uFFFC" + spans.size() + "\uFFFC";
          spans.put(span, label);

          sb.replace(start, end, span);
          offset += end - start - span.length();
        }
      }
      text = sb.toString();
    }
    return text;
  }

  /**
   * Looks up a contact id by display name, falling back to the given
   * phone numbers and e-mail addresses.
   */
  private static String lookupContactName(String contactName, String values) {
    // Returns the _id of the first contact whose display name matches exactly, with the name's
    // quotes escaped for the selection; when no contact matches, it falls back to lookupPhoneName
    // with the values.
    String id = "";
    Cursor cursor = null;
    try {
      String[] PROJECTION = new String[] { "_id" };

      cursor =
          GNotesApplication
              .getInstance()
              .getContentResolver()
              .query(ContactsContract.Contacts.CONTENT_URI,
                  PROJECTION,
                  "display_name = '" + TextHelper.escapeSqlQuotes(contactName) + "'",
                  null, null);

      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        id = cursor.getString(cursor.getColumnIndex("_id"));
      } else {
        id = lookupPhoneName(values);
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return id;
  }

  private static String lookupPhoneName(String phoneName) {
    String id = "";
    if (TextUtils.isEmpty(phoneName)) {
      return id;
    }

    Cursor cursor = null;
    try {
      String[] values = phoneName.split(",");
      if (values.length > 0) {
        StringBuffer conditions = new StringBuffer();
        for (String value : values) {
          if (!TextHelper.isValidEmail(value)) {
            if (conditions.length() != 0) {
              conditions.append(" OR ");
            }
            conditions.append("data1 = '" + TextHelper.escapeSqlQuotes(value) + "'");
          }
        }
        if (conditions.length() > 0) {
          String[] PROJECTION = new String[] {
              "contact_id", "data1" };
          cursor =
              GNotesApplication
                  .getInstance()
                  .getContentResolver()
                  .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                      PROJECTION,
                      conditions.toString(),
                      null, null);
        } else {
          cursor = null;
        }
        if (cursor != null && cursor.getCount() > 0) {
          cursor.moveToFirst();
          id = cursor.getString(cursor.getColumnIndex("contact_id"));
        } else {
          id = lookupEmailName(values);
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return id;
  }

  /**
   * Queries e-mail rows for the values that are valid addresses and returns the first contact_id,
   * or an empty string when none match or no value is an address.
   */
  private static String lookupEmailName(String[] emails) {
    String id = "";
    Cursor cursor = null;
    StringBuffer conditions = new StringBuffer();
    for (String value : emails) {
      if (TextHelper.isValidEmail(value)) {
        if (conditions.length() != 0) {
          conditions.append(" OR ");
        }
        conditions.append("data1 = '" + TextHelper.escapeSqlQuotes(value) + "'");
      }
    }
    if (conditions.length() > 0) {
      String[] PROJECTION = new String[] { "contact_id", "data1" };
      try {
        cursor =
            GNotesApplication
                .getInstance()
                .getContentResolver()
                .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    PROJECTION,
                    conditions.toString(),
                    null, null);
        if (cursor != null && cursor.getCount() > 0) {
          cursor.moveToFirst();
          id = cursor.getString(cursor.getColumnIndex("contact_id"));
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    return id;
  }

  /**
   * Draws a rounded chip in the theme's accent colour, with the contact icon on the left and the
   * name in the inverse primary text colour. The name is measured at the 12 size dimension, while
   * the chip height is the editor's original text size plus 2 dp; a 40 px text size gives 40 px
   * plus 2 dp in pixels.
   */
  private static Bitmap drawContactSpan(Context context, String name,
      TextPaint textPaint) {
    // textPaint belongs to the caller, so its size and colour are restored before the method
    // returns.
    float previousTextSize = textPaint.getTextSize();
    textPaint.setTextSize(context.getResources().getDimensionPixelSize(
        R.dimen.text_size_12));

    int textWidth = (int) textPaint.measureText(name);
    int bitmapWidth = textWidth + DisplayUtils.dpToPx(context, 6f);
    float bitmapHeight =
        previousTextSize + DisplayUtils.dpToPx(context, 2f);

    BitmapDrawable sourceBitmap =
        (BitmapDrawable) (GNotesApplication.getInstance()
            .getResources()
            .getDrawable(
                R.drawable.ic_contact_light));
    Bitmap relatedIconBitmap = sourceBitmap.getBitmap();
    Matrix scaleMatrix = new Matrix();
    // The icon's width is scaled by the chip height over the icon height, and that width is
    // reserved at the left of the bitmap.
    float scale = bitmapHeight / relatedIconBitmap.getHeight();
    scaleMatrix.setScale(scale, scale);
    int relatedIconWidth = (int) (relatedIconBitmap.getWidth() * scale);

    Bitmap bitmap =
        Bitmap.createBitmap(relatedIconWidth + bitmapWidth,
            (int) (bitmapHeight),
            Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);

    RectF rectF =
        new RectF(0, 0, relatedIconWidth + bitmapWidth, bitmapHeight);
    float radius =
        context.getResources().getDimension(R.dimen.contact_bg_corner);
    Paint rectBackgroundPaint = new Paint();
    rectBackgroundPaint.setColor(ThemeHelper.getColorAccent(context));
    canvas.drawRoundRect(rectF, radius, radius, rectBackgroundPaint);
    canvas.drawBitmap(relatedIconBitmap,
        DisplayUtils.dpToPx(context, 2f),
        (float) ((bitmapHeight - relatedIconBitmap.getHeight()) / 2),
        textPaint);

    int currentColor = textPaint.getColor();
    textPaint.setColor(ThemeHelper.getTextColorPrimaryInverse(context));
    canvas.drawText(name,
        relatedIconWidth + DisplayUtils.dpToPx(context, 2f),
        bitmapHeight - DisplayUtils.dpToPx(context, 4f),
        textPaint);

    textPaint.setColor(currentColor);
    textPaint.setTextSize(previousTextSize);

    return bitmap;
  }

  /**
   * Empties the token map: tokens already in text stop resolving, and token numbering restarts at
   * zero.
   */
  public void clear() {
    spans.clear();
  }
}
