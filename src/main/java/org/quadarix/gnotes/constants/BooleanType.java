/*
 * Two-valued enum naming true and false, with TRUE declared first.
 */
package org.quadarix.gnotes.constants;

public enum BooleanType {
  TRUE,
  FALSE
}
