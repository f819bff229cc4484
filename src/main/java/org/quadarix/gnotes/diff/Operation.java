package org.quadarix.gnotes.diff;

/**
 * The kind of edit a Diff represents.
 */
public enum Operation {
  DELETE, INSERT, EQUAL
}
