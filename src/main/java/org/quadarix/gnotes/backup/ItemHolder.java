package org.quadarix.gnotes.backup;

/**
 * Per-item data (title, creation time, attachment flag) bound to the HtmlExporter given at
 * construction.
 */
final class ItemHolder {

  final HtmlExporter exporter;

  private ItemHolder(HtmlExporter exporter) {
    this.exporter = exporter;
  }

  String title;
  long createdTime;
  boolean hasAttachment;

  ItemHolder(HtmlExporter exporter, byte marker) {
    this(exporter);
  }
}
