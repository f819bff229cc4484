/*
 * ActionDialog built from DialogOptions that registers the given PickerActionListener right after
 * construction.
 */
package org.quadarix.gnotes.dialog;

import android.content.Context;
import android.view.View;

public final class OptionsDialog
        extends ActionDialog implements View.OnClickListener {

    public OptionsDialog(Context c, PickerActionListener listener, DialogOptions options) {
        super(c, options);
        setListener(listener);
    }

}
