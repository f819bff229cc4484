/*
 * Column set of the notes-book table. getColumnType returns each constant's type-and-constraint
 * text, for example "INTEGER NOT NULL DEFAULT 0" for user_id. name and sId go through the
 * no-argument constructor, so they report TEXT.
 */
package org.quadarix.gnotes.model;

import org.quadarix.gnotes.data.Column;

/**
 * Each constant names a table column; constants without an explicit type default to TEXT.
 */
public enum NotesBookColumn implements Column{

  _id("INTEGER primary key autoincrement"),
  user_id("INTEGER NOT NULL DEFAULT 0"),
  name,
  sId,
  color("INTEGER"),
  bookType("INTEGER NOT NULL DEFAULT 0"),
  isLock("INTEGER NOT NULL DEFAULT 1"),
  displayMode("INTEGER"),
  /**
   * Defaults to -1, so rows inserted without an order sort before rows with a non-negative order.
   */
  _order("INTEGER NOT NULL DEFAULT -1"),
  modifyTime("INTEGER"),
  createdTime("INTEGER"),
  _status("INTEGER  NOT NULL DEFAULT 0"),
  _deleted("INTEGER NOT NULL DEFAULT 0");

  private String sqlType;



  private NotesBookColumn() {
    sqlType = "TEXT";
  }

  private NotesBookColumn(String type) {
    sqlType = type;
  }

  @Override
  public final  String getColumnType(){
    return sqlType;
  }
}
