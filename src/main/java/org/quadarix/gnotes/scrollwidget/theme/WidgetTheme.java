/*
 * Holds no state. Each concrete theme supplies all nine values, and callers read them from the
 * chosen subclass. The ids from the background getters and getDividerColor need resolving through
 * resources before use, unlike the other colour getters.
 */
package org.quadarix.gnotes.scrollwidget.theme;

/**
 * Colours and backgrounds of one list-widget theme: the background getters and getDividerColor
 * return resource ids, the other colour getters resolved colours.
 */
public abstract class WidgetTheme {

    public abstract int getHeadBackgroundRes();

    public abstract int getBodyBackgroundRes();

    public abstract int getTextColorPrimaryInverse();

    public abstract int getIconColorPrimaryInverse();

    public abstract int getTextColorSecondary();

    public abstract int getTextColorTertiary();

    public abstract int getTextColorPrimary();

    public abstract int getAccentColor();

    public abstract int getDividerColor();
}
