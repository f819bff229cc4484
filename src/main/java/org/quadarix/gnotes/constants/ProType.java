/*
 * Account tier. valueOf(int) maps 0 to FREE and 1 to PREMIUM, and any other value, for example 7,
 * to FREE.
 */
package org.quadarix.gnotes.constants;

public enum ProType {
  FREE,
  PREMIUM;

  public static ProType valueOf(int value) {
    return (value == FREE.ordinal()) ? FREE : (value == PREMIUM.ordinal())
        ? PREMIUM : FREE;
  }
}
