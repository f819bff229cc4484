/*
 * Two calls without arguments that step the shown month backward or forward.
 */
package org.quadarix.widget;

/**
 * Lets a calendar page ask its pager to show the previous or the next month.
 */
public interface Navigator {
    void goPreviousView();

    void goNextView();
}
