/*
 * Toolbar contract returning an AppCompatActivity host, title and subtitle, plus back and refresh
 * actions.
 */
package org.quadarix.gnotes.framework.view.toolbar;

import android.support.v7.app.AppCompatActivity;

public interface ToolbarPresenter {
    AppCompatActivity getHostActivity();

    String getTitle();

    String getSubtitle();

    void onBack();

    void refresh();
}
