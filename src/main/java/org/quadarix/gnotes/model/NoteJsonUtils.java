/*
 * Reads a note's stored content, which is either a JSON object or plain text, and extracts its
 * type, its text or its checklist items. Each method parses the string on its own and swallows
 * JSONException, returning a default instead of throwing.
 */
package org.quadarix.gnotes.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.quadarix.gnotes.attachment.ChecklistItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NoteJsonUtils {

  /**
   * Returns the JSON "type" value, or 1 when content is null, empty, not JSON, or has no integer
   * "type".
   */
  public static int getNoteType(String content) {
    int type = 1;
    try {
      if (!TextUtils.isEmpty(content)) {
        JSONObject jchecklist = new JSONObject(content);
        type = jchecklist.getInt("type");
      }
    } catch (JSONException e) {
    }
    return type;
  }

  /**
   * Returns the JSON "text" field; for plain, empty or unparseable input the content itself comes
   * back unchanged.
   */
  public static String getText(String content) {
    String text = content;
    try {
      if (!TextUtils.isEmpty(content)) {
        JSONObject jchecklist = new JSONObject(content);
        text = jchecklist.getString("text");
      }
    } catch (JSONException e) {
    }
    return text;
  }

  /**
   * Always returns a list, empty for null, empty or unparseable content and for any type other
   * than 1 or 2.
   */
  public static ArrayList<ChecklistItem> parseItems(String content) {
    ArrayList<ChecklistItem> list = new ArrayList<ChecklistItem>();
    try {
      if (!TextUtils.isEmpty(content)) {
        JSONObject jchecklist = new JSONObject(content);
        int type = jchecklist.getInt("type");
        ChecklistItem item = null;
        switch (type) {
          case 1:
            // Splits the "text" field into lines; each item keeps its
            // trailing newline.
            char[] chars = jchecklist.getString("text").toCharArray();
            StringBuffer sb = new StringBuffer();
            boolean newline = false;
            for (int i = 0, j = chars.length; i < j; i++) {
              sb.append(chars[i]);
              // no empty lines
              if ('\n' == chars[i]) {
                // A newline ends an item only when it is the last character or the next character
                // is not a newline, so a run of newlines stays with the line before it: "a\n\nb\n"
                // yields "a\n\n" and "b\n".
                if ((i < j - 1 && '\n' != chars[i + 1]) || i == j - 1) {
                  newline = true;
                }
              }
              // newline is reset after each split, so the next item collects its own characters.
              if (newline) {
                newline = false;
                item = new ChecklistItem();
                item.checked = false;
                item.title = sb.toString();
                list.add(item);
                sb.setLength(0);
              }
            }
            break;
          // Each entry must hold "checked" and "itemText"; if one lacks either, the exception is
          // swallowed and the items read before it are still returned.
          case 2:
            JSONArray jArray = jchecklist.getJSONArray("checklist");
            for (int i = 0, j = jArray.length(); i < j; i++) {
              JSONObject jobj = (JSONObject) jArray.get(i);
              item = new ChecklistItem();
              item.checked = jobj.getBoolean("checked");
              item.title = jobj.getString("itemText");
              list.add(item);
            }
            break;
          default:
            break;
        }
      }
    } catch (JSONException e) {
    }
    return list;
  }
}
