/*
 * A modal ListPopupWindow that falls back to a width from dimension resources and styles its list
 * from the theme each time it is shown.
 */
package org.quadarix.gnotes.popup;

import android.content.Context;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.util.ThemeHelper;
import android.support.v7.widget.ListPopupWindow;

public final class OptionPopupWindow extends ListPopupWindow {

    public OptionPopupWindow(Context context) {
        super(context);
        this.context = context;
        setModal(true);
        // 0 is ListPopupWindow.POSITION_PROMPT_ABOVE.
        setPromptPosition(0);
    }

    @Override
    public final void setWidth(int i) {
        // Any value of 0 or less, including MATCH_PARENT (-1) and WRAP_CONTENT (-2), is replaced
        // by the custom_option_width dimension.
        if (i <= 0) {
            int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.custom_option_width);
            super.setWidth(maxWidth);
        } else {
            super.setWidth(i);
        }
    }

    @Override
    public final void show() {
        setInputMethodMode(2);// INPUT_METHOD_NOT_NEEDED
        // The list view exists only after super.show(), so the styling below must follow it.
        super.show();

        getListView().setBackgroundResource(ThemeHelper.getSpinnerPopupBackground(context));
        // 1 is AbsListView.CHOICE_MODE_SINGLE.
        getListView().setChoiceMode(1);
        getListView().setSelector(ThemeHelper.getItemSelectableBackground(context));
    }

    private Context context;
}
