/*
 * Callback interface whose single method runs an action with no arguments and no result.
 */
package org.quadarix.gnotes.fragment;

public interface ActionCallback {
    void run();
}
