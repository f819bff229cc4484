/*
 * Graffiti editor on PaintFragmentBase. It overrides the base class's hooks (layout, view lookup,
 * argument check, listeners, colour, and the three save hooks) and forwards them either to a
 * GraffitiPresenter or to the GNotesGraffitiView. The presenter is handed this fragment as its
 * GraffitiHost, whose methods set the bitmap and paint mode and clear the canvas. The undo, redo
 * and clear buttons are re-enabled from the view's own history and paint status.
 */
package org.quadarix.gnotes.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.framework.drawing.GraffitiPresenter;
import org.quadarix.gnotes.framework.view.detail.GraffitiHost;
import org.quadarix.widget.GNotesGraffitiView;
import org.quadarix.widget.IconTextView;

/**
 * Graffiti screen: draws with the finger in the picked colour, with eraser, undo, redo and clear;
 * saving stores the picture as a PAINT attachment of the note.
 */
public class GraffitiFragment extends PaintFragmentBase implements GraffitiHost {

    private GraffitiPresenter presenter;
    private GNotesGraffitiView graffitiView;
    private IconTextView paintModeButton;
    private View colorButton;
    View backwardButton;
    View forwardButton;
    View clearButton;

    /**
     * fromDetail tells that the editor started the screen and waits for the note id as result.
     */
    public static GraffitiFragment newInstance(long folderId, String noteId, long attachmentId,
            boolean fromDetail) {
        // These keys are the same as HandWritingFragment's; checkArguments passes the whole bundle
        // to the presenter's loadState.
        Bundle args = new Bundle();
        args.putLong("folder_id", folderId);
        args.putString("note_id", noteId);
        args.putLong("attach_id", attachmentId);
        args.putBoolean("from_detail", fromDetail);
        GraffitiFragment fragment = new GraffitiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created in onCreate because every later hook and click goes through it.
        presenter = new GraffitiPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_graffiti;
    }

    @Override
    protected void findViews() {
        super.findViews();
        graffitiView = (GNotesGraffitiView) rootView.findViewById(R.id.graffiti_view);
        paintModeButton = (IconTextView) rootView.findViewById(R.id.paint_mode);
        colorButton = rootView.findViewById(R.id.paint_color);
        backwardButton = rootView.findViewById(R.id.paint_undo);
        forwardButton = rootView.findViewById(R.id.paint_redo);
        clearButton = rootView.findViewById(R.id.paint_clear);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Undo and redo start disabled because nothing has been drawn yet; the clear key's state
        // comes from setImage instead.
        presenter.showBitmap();
        backwardButton.setEnabled(false);
        forwardButton.setEnabled(false);
    }

    @Override
    protected boolean checkArguments(Bundle params) {
        // A null bundle fails the check without reaching the presenter.
        return params != null && presenter.loadState(params);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // A single click listener, this fragment, serves all five buttons, and onClick dispatches
        // by view id.
        graffitiView.setOnDrawnListener(new GraffitiDrawnListener(this));
        paintModeButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        backwardButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The base class sees every click first; ids not matched below are ignored here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.paint_mode:
                presenter.togglePaintMode();
                break;
            case R.id.paint_color:
                showColorPicker();
                break;
            case R.id.paint_undo:
                // After undo or redo, the history keys are re-read from the view so they match
                // what is left to undo or redo.
                graffitiView.undo();
                updateHistoryButtons();
                break;
            case R.id.paint_redo:
                graffitiView.redo();
                updateHistoryButtons();
                break;
            case R.id.paint_clear:
                presenter.confirmClear();
                break;
        }
    }

    private void updateHistoryButtons() {
        backwardButton.setEnabled(graffitiView.canUndo());
        forwardButton.setEnabled(graffitiView.canRedo());
        // Clear stays available whenever the canvas status is anything other than CLEAR.
        clearButton.setEnabled(graffitiView.getPaintStatus() != GNotesGraffitiView.PaintStatus.CLEAR);
    }

    /**
     * A picked colour is drawn with the pen, so the eraser is put away.
     */
    @Override
    protected void applyColor(int color) {
        graffitiView.setPaintColor(color);
        presenter.setPaintMode(GNotesGraffitiView.PaintMode.PEN);
    }

    @Override
    protected boolean canSave() {
        // canSave, hasChanges and saveContent are the base class's save hooks, and all three
        // answer through the presenter.
        return presenter.isPaintChanged();
    }

    @Override
    protected boolean hasChanges() {
        return presenter.saveIfPainted();
    }

    @Override
    protected void saveContent() {
        presenter.save();
    }

    @Override
    public void setImage(Bitmap bitmap) {
        graffitiView.setBitmap(bitmap);
        // With no bitmap there is nothing to wipe, so clear is disabled; any bitmap enables it.
        clearButton.setEnabled(bitmap != null);
    }

    @Override
    public void setPaintMode(GNotesGraffitiView.PaintMode mode) {
        graffitiView.setPaintMode(mode);
        // The label names the active mode: ERASER shows the eraser text, and every other mode
        // shows the pen text.
        paintModeButton.setText(mode == GNotesGraffitiView.PaintMode.ERASER
                ? R.string.paint_mode_eraser : R.string.paint_mode_pen);
    }

    @Override
    public GNotesGraffitiView updateColorButtons() {
        return graffitiView;
    }

    @Override
    public void clearGraffiti() {
        graffitiView.clear();
    }
}
