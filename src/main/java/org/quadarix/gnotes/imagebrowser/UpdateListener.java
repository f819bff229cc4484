/*
 * Callback with a single no-argument notification that something changed, used for taps and
 * fragment refreshes.
 */
package org.quadarix.gnotes.imagebrowser;

public interface UpdateListener {

    public void onUpdate();
}
