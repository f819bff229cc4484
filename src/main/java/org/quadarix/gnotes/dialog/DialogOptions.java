/*
 * Mutable dialog settings; resource ids start at 0, and the icon, cancel button and cancelable
 * flags start true.
 */
package org.quadarix.gnotes.dialog;

public final class DialogOptions {
    public int titleResId = 0;
    public int messageResId = 0;
    public int positiveResId = 0;
    public boolean showIcon = true;
    public boolean showCancelButton = true;
    public boolean cancelable = true;
    public int negativeResId = 0;
    public int dontShowAgainResId = 0;
}
