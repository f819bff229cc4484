/*
 * Supplies a toolbar's title and subtitle strings along with the hosting Activity.
 */
package org.quadarix.gnotes.framework.view.toolbar;

import android.app.Activity;

public interface ToolbarHost {

    String getTitle();

    String getSubtitle();

    Activity getHostActivity();
}
