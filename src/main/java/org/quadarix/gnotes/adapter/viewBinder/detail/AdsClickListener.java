/*
 * Forwards clicks on an ad's close button to the listener the owning AdsViewBinder holds at click
 * time; with none set, the click is ignored.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import android.view.View;

final class AdsClickListener implements View.OnClickListener {

    final AdsViewBinder binder;

    AdsClickListener(AdsViewBinder binder) {

        this.binder = binder;
    }

    @Override
    public final void onClick(View v) {

        if (binder.clickListener != null) {
            binder.clickListener.onClick(v);
        }
    }
}
