/*
 * Single-method contract that returns the Activity hosting a component.
 */
package org.quadarix.gnotes.framework.view.notelist;

import android.app.Activity;

public interface ActivityProvider {

    Activity getHostActivity();
}
