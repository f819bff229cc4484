/*
 * Opens a link span tapped inside a note and then refreshes the detail list.
 */
package org.quadarix.gnotes;

import android.content.ActivityNotFoundException;
import android.text.style.URLSpan;
import android.view.View;

import org.quadarix.gnotes.analytics.AppLog;

final class UrlSpanClickListener implements View.OnClickListener {
    final DetailViewCallbacks holder;
    final URLSpan span;

    UrlSpanClickListener(DetailViewCallbacks holder, URLSpan span) {
        this.holder = holder;
        this.span = span;
    }

    @Override
    public final void onClick(View widget) {
        try {
            span.onClick(widget);
            // The refresh runs only if the link opened. When no app can handle the link, the error
            // is logged and nothing else changes.
            holder.activity.noteCollectionView.getAdapter().refresh(false);
        } catch (ActivityNotFoundException e) {
            AppLog.error(GNotesDetailActivity.TAG, e.getMessage(), e);
        }
    }
}
