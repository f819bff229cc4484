/*
 * Pairs a SplashyActivity2 with a Context; the activity reference is fixed, while the context
 * field can be replaced later.
 */
package org.quadarix.gnotes;

import android.content.Context;

public class ActivityContextHolder {

    final SplashyActivity2 activity;

    Context context;

    ActivityContextHolder(SplashyActivity2 activity, Context context) {
        this.activity = activity;
        this.context = context;
    }
}
