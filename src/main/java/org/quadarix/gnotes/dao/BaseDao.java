/*
 * Abstract base that holds the database helper each DAO subclass uses for its queries.
 */
package org.quadarix.gnotes.dao;

import org.quadarix.gnotes.data.GNotesDatabaseHelper;

public abstract class BaseDao {

  protected GNotesDatabaseHelper helper;

  public BaseDao(GNotesDatabaseHelper helper) {
    this.helper = helper;
  }
}
