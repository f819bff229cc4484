/*
 * Callback that receives a chosen date as a long, or a reset.
 */
package org.quadarix.gnotes.dialog;

public interface DateSelectedListener {
    void onDateChanged(long date);

    void onReset();

}
