/*
 * Callbacks for a region check: it started, it finished with a yes or no answer, or it failed.
 */
package org.quadarix.gnotes.account;

public interface ChinaDetectListener {
    void onStart();

    void onResult(boolean inChina);

    void onError();
}
