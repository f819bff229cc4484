/*
 * Callback receiving the position of a newly selected page.
 */
package org.quadarix.gnotes.imagebrowser;

public interface PageChangeListener2 {

    public void onPageSelected(int selectedPagePosition);
}
