/*
 * Fills one row of the attach dialog with the AttachType's labelRes and an icon chosen per type.
 */
package org.quadarix.gnotes.helper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.quadarix.common.adapter.OptionBinder;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.actionbar.AttachType;
import org.quadarix.gnotes.util.ThemeHelper;

final class AttachTypeViewBinder implements OptionBinder {
    final AttachDialogHelper owner;

    AttachTypeViewBinder(AttachDialogHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void bindView(int position, Object attachTypeObj, View rootView) {
        // The adapter hands items over as Object; the cast holds because AttachDialogHelper fills
        // the list only with AttachType values.
        final AttachType attachType = (AttachType) attachTypeObj;
        TextView labelText = (TextView) rootView.findViewById(R.id.attach_type_text);
        ImageView iconView = (ImageView) rootView.findViewById(R.id.icon_left);

        labelText.setText(attachType.labelRes);
        switch (attachType) {
            case SOUND:
                // Sound's icon comes from ThemeHelper using the activity, while video and file use
                // fixed drawables.
                int iconRes = ThemeHelper.getAudioAttachIconRes(owner.activity);
                iconView.setImageResource(iconRes);
                break;
            case VIDEO:
                iconRes = R.drawable.ic_attach_video;
                iconView.setImageResource(iconRes);
                break;
            case FILE:
                iconRes = R.drawable.ic_attach_file;
                iconView.setImageResource(iconRes);
                break;
        }
    }
}
