/*
 * Gives static access to the system wall clock, with a single shared instance.
 */
package org.quadarix.gnotes.scrollwidget;

public final class TimeSource {
  public static final TimeSource INSTANCE = new TimeSource();

  protected TimeSource() {

  }

  public static long currentTimeMillis() {
    return System.currentTimeMillis();
  }
}
