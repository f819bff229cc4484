/*
 * Tries candidate promo names in turn and stops at the first one that tryShowPromo reports as
 * shown.
 */
package org.quadarix.promo;

import android.app.Activity;

final class ActivityPromoRunner implements Runnable {
    final PromoManager manager;
    final String[] names;
    final Activity activity;

    ActivityPromoRunner(PromoManager m, String[] names, Activity a) {
        this.manager = m;
        this.names = names;
        this.activity = a;
    }

    @Override
    public final void run() {
        // The given names are tried first, in array order.
        for (final String name : names) {
            if (manager.tryShowPromo(name, activity)) {
                return;
            }
        }
        // fall back to names derived from the activity class
        for (int i = 1; i <= 3; i++) {
            // For a screen class named NotesList, the fallback names are NotesList_1, NotesList_2
            // and NotesList_3, tried in that order.
            final String name = activity.getClass().getSimpleName() + "_" + i;
            if (manager.tryShowPromo(name, activity)) {
                return;
            }
        }
    }
}
