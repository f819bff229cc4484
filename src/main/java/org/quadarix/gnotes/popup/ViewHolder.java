/*
 * Holds a row's title and icon views, so recycled rows skip findViewById.
 */
package org.quadarix.gnotes.popup;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    TextView title;
    ImageView icon;
}
