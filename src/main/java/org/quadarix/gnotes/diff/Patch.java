package org.quadarix.gnotes.diff;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;

/**
 * Class representing one patch operation.
 */
public final class Patch {
  public LinkedList<Diff> diffs;
  public int oldStart;
  public int oldCount;
  public int newStart;
  public int newCount;

  /**
   * Constructor.  Initializes with an empty list of diffs.
   */
  public Patch() {
    this.diffs = new LinkedList<Diff>();
  }

  /**
   * Formats the patch header and its escaped body.
   * Indices are printed as 1-based, not 0-based.
   * @return The patch text.
   */
  public final String toString() {
    String coords1, coords2;
    if (this.oldCount == 0) {
      coords1 = this.oldStart + ",0";
    } else if (this.oldCount == 1) {
      coords1 = Integer.toString(this.oldStart + 1);
    } else {
      coords1 = (this.oldStart + 1) + "," + this.oldCount;
    }
    if (this.newCount == 0) {
      coords2 = this.newStart + ",0";
    } else if (this.newCount == 1) {
      coords2 = Integer.toString(this.newStart + 1);
    } else {
      coords2 = (this.newStart + 1) + "," + this.newCount;
    }
    StringBuilder text = new StringBuilder();
    text.append("@@ -").append(coords1).append(" +").append(coords2)
        .append(" @@\n");
    // Escape the body of the patch with %xx notation.
    for (Diff aDiff : this.diffs) {
      switch (aDiff.operation) {
        case INSERT:
          text.append('+');
          break;
        case DELETE:
          text.append('-');
          break;
        case EQUAL:
          text.append(' ');
          break;
      }
      try {
        text.append(URLEncoder.encode(aDiff.text, "UTF-8").replace('+', ' '))
            .append("\n");
      } catch (UnsupportedEncodingException e) {
        throw new Error("This system does not support UTF-8.", e);
      }
    }
    return TextMerger.unescapeForEncodeUriCompatability(text.toString());
  }
}
