/*
 * Base class for drawing screens. A subclass supplies the layout, checks its arguments, applies
 * the chosen ink colour and decides whether a save may run. This class owns a five-colour palette
 * whose buttons, colour values and ids are matched by index. It restores the chosen index from
 * AppPreferences when the activity is created and stores it again whenever a new colour is picked.
 * Saving runs through a PaintSaveTask that is cancelled in onDestroy, and static helpers show and
 * hide a non-cancelable saving dialog.
 */
package org.quadarix.gnotes.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.dialog.ProgressDialogBuilder;
import org.quadarix.gnotes.util.ViewUtils;
import org.quadarix.gnotes.prefs.AppPreferences;
import org.quadarix.widget.GNotesDialog;
import org.quadarix.widget.IconTextView;

public abstract class PaintFragmentBase extends Fragment implements View.OnClickListener {
    protected View rootView;
    protected Activity activity;
    /**
     * Created on the first startSave that passes canSave and reused on later calls.
     */
    private PaintSaveTask saveTask;

    GNotesDialog progressDialog;
    /**
     * Must stay the same length as colorIds and colorButtons, because findViews and
     * updateColorButtons pair all three by index.
     */
    private int[] colors = new int[]{0xff111111, 0xff00b582, 0xff1976d2, 0xffd32f2f, 0xffffc107};
    private int[] colorIds = new int[]{
            R.id.paint_color_black,
            R.id.paint_color_green,
            R.id.paint_color_blue,
            R.id.paint_color_red,
            R.id.paint_color_yellow};
    private IconTextView[] colorButtons = new IconTextView[5];
    /**
     * Index into colors; the clamp in onActivityCreated keeps it within 0 to 4.
     */
    private int selectedIndex = 0;

    private IconTextView doneButton;
    private IconTextView cancelButton;
    private View colorLayout;

    // Shows the non-cancelable saving dialog, creating it on first use.
    static void showProgressDialog(PaintFragmentBase fragment) {
        // The dialog is built once and kept on the fragment, and the isShowing check keeps a
        // second call from showing it twice.
        if (fragment.progressDialog == null) {
            fragment.progressDialog = new ProgressDialogBuilder(fragment.activity)
                    .setMessage(fragment.getString(R.string.saving)).getDialog();
            fragment.progressDialog.setCancelable(false);
        }
        if (!fragment.progressDialog.isShowing()) {
            fragment.progressDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never built or is already hidden.
     */
    static void dismissProgressDialog(PaintFragmentBase fragment) {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
    }

    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout from getLayoutId must contain every id that findViews looks up, or
        // bindListeners fails on a missing view.
        rootView = inflater.inflate(getLayoutId(), container, false);

        findViews();

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    protected void findViews() {
        doneButton = (IconTextView) rootView.findViewById(R.id.action_done);
        cancelButton = (IconTextView) rootView.findViewById(R.id.action_cancel);
        colorLayout = rootView.findViewById(R.id.paint_color_layout);
        for (int i = 0; i < colorButtons.length; i++) {
            colorButtons[i] = (IconTextView) rootView.findViewById(colorIds[i]);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If the subclass rejects its arguments, the host activity finishes with RESULT_CANCELED.
        Bundle params = getArguments();
        if (!checkArguments(params)) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }

        bindListeners();
        selectedIndex = AppPreferences.getInstance().getPaintColor();
        // An out-of-range stored value falls back to the first colour: 7 and -1 both become 0.
        if (selectedIndex < 0 || selectedIndex >= colors.length) {
            selectedIndex = 0;
        }
        // This also calls applyColor, so the subclass receives the restored colour at start.
        updateColorButtons();
    }

    protected abstract boolean checkArguments(Bundle params);

    protected void bindListeners() {
        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        for (IconTextView colorButton : colorButtons) {
            colorButton.setOnClickListener(this);
        }
    }

    /**
     * Compares raw screen coordinates with the picker's on-screen bounds. A touch outside a
     * visible picker hides it and returns true; a touch inside it, or any touch while it is
     * hidden, returns false.
     */
    public final boolean hideColorPickerOnOutsideTouch(MotionEvent event) {
        if (colorLayout.getVisibility() == View.VISIBLE) {
            if (!ViewUtils.getMeasuredBoundsOnScreen(colorLayout)
                    .contains((int) event.getRawX(), (int) event.getRawY())) {
                colorLayout.setVisibility(View.GONE);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_done:
                // Done goes through the activity's back handling instead of finishing directly.
                activity.onBackPressed();
                break;
            case R.id.action_cancel:
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
        }
        // Runs for every click, and only the colour buttons match an entry in colorIds.
        int viewId = view.getId();
        for (int i = 0; i < colorIds.length; i++) {
            if (viewId == colorIds[i]) {
                // Picking a new colour repaints the buttons, hides the picker and stores the
                // index; picking the current colour only hides the picker.
                if (selectedIndex != i) {
                    selectedIndex = i;
                    updateColorButtons();
                    colorLayout.setVisibility(View.GONE);
                    AppPreferences.getInstance().setPaintColor(selectedIndex);
                } else {
                    colorLayout.setVisibility(View.GONE);
                }
                break;
            }
        }

    }

    @Override
    public void onDestroy() {
        if (saveTask != null) {
            // Passing true asks the task to interrupt a save that is already running.
            saveTask.cancel(true);
        }
        super.onDestroy();
    }

    protected final void showColorPicker() {
        colorLayout.setVisibility(View.VISIBLE);
    }

    public int getSelectedColor() {
        // For example, index 2 returns the third palette entry.
        return colors[selectedIndex];
    }

    /**
     * Always returns true. When canSave is false no task runs and the activity finishes with
     * RESULT_CANCELED.
     */
    public final boolean startSave() {
        if (canSave()) {
            if (saveTask == null) {
                saveTask = new PaintSaveTask(this);
            }
            saveTask.execute();
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
        return true;
    }

    private void updateColorButtons() {
        for (int i = 0; i < colorButtons.length; i++) {
            // The selected button shows the selected glyph and the others show the round
            // background; each keeps its own palette colour as its text colour.
            if (i == selectedIndex) {
                colorButtons[i].setText(R.string.ic_svg_color_pick_selected);
                colorButtons[i].setTextColor(colors[i]);
            } else {
                colorButtons[i].setText(R.string.ic_svg_round_bg);
                colorButtons[i].setTextColor(colors[i]);
            }
        }
        applyColor(colors[selectedIndex]);
    }

    /**
     * Receives the selected palette colour from updateColorButtons each time the buttons are
     * refreshed.
     */
    protected abstract void applyColor(int color);

    protected abstract boolean canSave();

    protected abstract boolean hasChanges();

    protected abstract void saveContent();


}
