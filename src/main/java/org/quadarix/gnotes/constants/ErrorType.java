/*
 * Error kinds as four constants: EXISTED, DELETED, NOT_EXISTED and UNKNOWN.
 */
package org.quadarix.gnotes.constants;

public enum ErrorType {
  EXISTED,
  DELETED,
  NOT_EXISTED,
  UNKNOWN
}
