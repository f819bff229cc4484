/*
 * Looks up the parts of a single layout once in the constructor and fills them through setters,
 * each of which also makes its part visible. A part that is never set keeps whatever visibility
 * the layout gives it. Buttons share one bar, which is made visible with the first button set. A
 * list choice is built on a content view set earlier, and the back key can be routed to a reminder
 * listener.
 */
package org.quadarix.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.quadarix.common.adapter.BaseListAdapter;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.util.ThemeHelper;

/**
 * The app's dialog: an optional title, message and content view above up to three buttons.
 * A button given a null listener closes the dialog; a given listener decides itself whether to
 * dismiss, so a listener can keep the dialog open (for example on failed input).
 */
public class GNotesDialog extends Dialog {

    /** Told the row index when an item of a list set with setSingleChoiceItems is clicked. */
    public interface GNotesDialogListItemOnClickListener {
        void onClick(Dialog dialog, int which);
    }

    /** Told when the dialog is closed with the back key, instead of the cancel listener. */
    public interface ReminderCancelListener {
        void cancelReminder();
    }

    private final TextView titleView;
    private final TextView messageView;
    private final ViewGroup contentFrame;
    private final View buttonBar;
    private ReminderCancelListener reminderCancelListener;

    /** Uses the dialog style of the current theme. */
    public GNotesDialog(Context context) {
        this(context, ThemeHelper.getDefaultThemeRes());
    }

    public GNotesDialog(Context context, int theme) {
        super(context, theme);
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is set at once, so views of a content set with setView can be looked up
        // with findViewById before the dialog is shown.
        setContentView(R.layout.gnotes_dialog);
        titleView = (TextView) findViewById(R.id.gnotes_dialog_title);
        messageView = (TextView) findViewById(R.id.gnotes_dialog_message);
        contentFrame = (ViewGroup) findViewById(R.id.gnotes_dialog_content);
        buttonBar = findViewById(R.id.gnotes_dialog_buttons);
    }

    @Override
    public void setTitle(CharSequence title) {
        // super keeps the window title in step, while the visible title comes from titleView.
        super.setTitle(title);
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getText(messageId));
    }

    /** Replaces the content view. */
    public void setView(View view) {
        // Earlier content is removed first, so calling setView again replaces views instead of
        // stacking them.
        contentFrame.removeAllViews();
        contentFrame.addView(view);
        contentFrame.setVisibility(View.VISIBLE);
    }

    /** Inflates the layout, with the dialog's theme, as the content view. */
    public void setView(int layoutResId) {
        // The frame is passed as parent only for layout parameters; attachToRoot false leaves the
        // adding to setView, which clears the frame first.
        setView(LayoutInflater.from(getContext()).inflate(layoutResId, contentFrame, false));
    }

    public void setPositiveButton(int textId, View.OnClickListener listener) {
        setButton(R.id.gnotes_dialog_positive, textId, listener);
    }

    public void setNegativeButton(int textId, View.OnClickListener listener) {
        setButton(R.id.gnotes_dialog_negative, textId, listener);
    }

    public void setNeutralButton(int textId, int textColor, View.OnClickListener listener) {
        // textColor is a colour value handed to setTextColor, not a resource id.
        setButton(R.id.gnotes_dialog_neutral, textId, listener).setTextColor(textColor);
    }

    private Button setButton(int buttonId, int textId, View.OnClickListener listener) {
        Button button = (Button) findViewById(buttonId);
        button.setText(textId);
        // A null listener gets a fresh DismissListener, so that button just closes the dialog.
        button.setOnClickListener(listener != null ? listener : new DismissListener());
        button.setVisibility(View.VISIBLE);
        // The bar is shown with the first button, and none of these setters hides it again.
        buttonBar.setVisibility(View.VISIBLE);
        return button;
    }

    /**
     * Fills the list (android.R.id.list) of the content set before, for example
     * R.layout.detail_dialog_list, with one radio row per item; checkedItem -1 checks none.
     * summaries may be null.
     */
    public void setSingleChoiceItems(String[] items, String[] summaries, int checkedItem,
                                     GNotesDialogListItemOnClickListener listener) {
        // Needs a content view holding android.R.id.list set first; without one the lookup gives
        // null and the next line throws a NullPointerException.
        ListView listView = (ListView) contentFrame.findViewById(android.R.id.list);
        // Arrays.asList wraps the given array rather than copying it.
        listView.setAdapter(new BaseListAdapter<String>(getContext(), Arrays.asList(items),
                R.layout.select_dialog_singlechoice, new ChoiceBinder(summaries, checkedItem)));
        listView.setOnItemClickListener(new ChoiceClickListener(listener));
    }

    public void setReminderCancelListener(ReminderCancelListener listener) {
        reminderCancelListener = listener;
    }

    @Override
    public void onBackPressed() {
        // cancelReminder runs before dismiss; without a reminder listener, the back key behaves as
        // in Dialog.
        if (reminderCancelListener != null) {
            reminderCancelListener.cancelReminder();
            dismiss();
        } else {
            super.onBackPressed();
        }
    }

    private final class DismissListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

    private static final class ChoiceBinder implements org.quadarix.common.adapter.OptionBinder {
        private final String[] summaries;
        private final int checkedItem;

        ChoiceBinder(String[] summaries, int checkedItem) {
            this.summaries = summaries;
            this.checkedItem = checkedItem;
        }

        /**
         * checkedItem is fixed when the list is filled, so the radio shown as checked does not
         * follow clicks unless setSingleChoiceItems runs again.
         */
        @Override
        public void bindView(int position, Object item, View view) {
            ((TextView) view.findViewById(R.id.title)).setText((String) item);
            TextView summary = (TextView) view.findViewById(R.id.summary);
            // Summaries are optional per row: a null array, or one shorter than items, hides the
            // summary on the rows it does not cover.
            if (summaries != null && position < summaries.length) {
                summary.setText(summaries[position]);
                summary.setVisibility(View.VISIBLE);
            } else {
                summary.setVisibility(View.GONE);
            }
            ((android.widget.CompoundButton) view.findViewById(R.id.list_radio))
                    .setChecked(position == checkedItem);
        }
    }

    private final class ChoiceClickListener implements AdapterView.OnItemClickListener {
        private final GNotesDialogListItemOnClickListener listener;

        ChoiceClickListener(GNotesDialogListItemOnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A click with no listener does nothing, and a click never closes the dialog by
            // itself.
            if (listener != null) {
                listener.onClick(GNotesDialog.this, position);
            }
        }
    }
}
