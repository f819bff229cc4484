/*
 * Handwriting editor on PaintFragmentBase. Gestures on the HandWritingView, scrolling and text
 * edits each go to their own listener class, and the five keys are dispatched by id to the
 * GestureDetailPresenter. The presenter is given this fragment as its DetailEditorView, whose
 * callbacks include appendText. The text sits in an EditText inside an ObservableScrollView with a
 * draggable thumb, and refreshState keeps the keys, the thumb and the scroll position in line with
 * it. The base class's save hooks are answered by the presenter too.
 */
package org.quadarix.gnotes.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.framework.drawing.GestureDetailPresenter;
import org.quadarix.gnotes.framework.view.detail.DetailEditorView;
import org.quadarix.widget.HandWritingView;
import org.quadarix.widget.ObservableScrollView;

/**
 * Handwriting screen: each word written on the pad becomes a picture in the text above it, with
 * space, new line, delete and clear keys; saving stores the text as a HAND_WRITE picture of the
 * note and its words in the HandWrite table.
 */
public class HandWritingFragment extends PaintFragmentBase implements DetailEditorView {

    GestureDetailPresenter handWritingController;
    private HandWritingView handWritingView;
    EditText resultView;
    ObservableScrollView scrollView;
    View scrollThumb;
    private View colorButton;
    private View spaceButton;
    private View enterButton;
    private View deleteButton;
    private View clearButton;

    /**
     * fromDetail tells that the editor started the screen and waits for the note id as result.
     */
    public static HandWritingFragment newInstance(long folderId, String noteId, long attachmentId,
            boolean fromDetail) {
        // These are the same argument keys as GraffitiFragment's; checkArguments hands them to the
        // controller's restoreState.
        Bundle args = new Bundle();
        args.putLong("folder_id", folderId);
        args.putString("note_id", noteId);
        args.putLong("attach_id", attachmentId);
        args.putBoolean("from_detail", fromDetail);
        HandWritingFragment fragment = new HandWritingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Delete and clear need text; the scroll thumb shows only while the text is taller than its
     * view, and the text is kept scrolled to its end, where words are added.
     */
    static void refreshState(HandWritingFragment fragment) {
        boolean hasText = fragment.resultView.length() > 0;
        fragment.deleteButton.setEnabled(hasText);
        fragment.clearButton.setEnabled(hasText);
        // A height of 0 means the scroll view is not laid out yet; the thumb is then hidden rather
        // than sized from zero.
        int viewHeight = fragment.scrollView.getHeight();
        if (viewHeight > 0 && fragment.resultView.getHeight() > viewHeight) {
            fragment.scrollThumb.setVisibility(View.VISIBLE);
            // A new drag listener, sized to the scroll view's current width and height, replaces
            // the previous one on every refresh.
            fragment.scrollThumb.setOnTouchListener(new HandWritingDragListener(fragment,
                    fragment.scrollView.getWidth(), viewHeight));
            // Example: a 400 px view over 650 px of text scrolls to y 250, so the last line sits
            // at the bottom edge.
            fragment.scrollView.scrollTo(0, fragment.resultView.getHeight() - viewHeight);
        } else {
            fragment.scrollThumb.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller is built in onCreate because checkArguments and every later hook use it.
        handWritingController = new GestureDetailPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_hand_writing;
    }

    @Override
    protected void findViews() {
        super.findViews();
        handWritingView = (HandWritingView) rootView.findViewById(R.id.hand_writing_view);
        resultView = (EditText) rootView.findViewById(R.id.hand_writing_text);
        scrollView = (ObservableScrollView) rootView.findViewById(R.id.hand_writing_scroll);
        scrollThumb = rootView.findViewById(R.id.hand_writing_thumb);
        colorButton = rootView.findViewById(R.id.paint_color);
        spaceButton = rootView.findViewById(R.id.hand_writing_space);
        enterButton = rootView.findViewById(R.id.hand_writing_enter);
        deleteButton = rootView.findViewById(R.id.hand_writing_delete);
        clearButton = rootView.findViewById(R.id.paint_clear);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handWritingController.renderSavedImages();
        // The refresh runs after the saved images are rendered, so it reflects whatever text that
        // produced.
        refreshState(this);
    }

    @Override
    protected boolean checkArguments(Bundle params) {
        // A null bundle fails without reaching the controller.
        return params != null && handWritingController.restoreState(params);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        handWritingView.setOnGesturePerformedListener(new HandWritingGestureListener(this));
        scrollView.setScrollViewListener(new HandWritingScrollListener(this));
        resultView.addTextChangedListener(new HandWritingTextWatcher(this));
        colorButton.setOnClickListener(this);
        spaceButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids not listed fall through here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.paint_color:
                showColorPicker();
                break;
            case R.id.hand_writing_space:
                handWritingController.appendEmptyPaint();
                break;
            case R.id.hand_writing_enter:
                handWritingController.appendNewline();
                break;
            case R.id.hand_writing_delete:
                handWritingController.insertPlaceholder();
                break;
            case R.id.paint_clear:
                handWritingController.confirmClear();
                break;
        }
    }

    @Override
    protected void applyColor(int color) {
        // The colour goes to the gesture view, not to resultView.
        handWritingView.setGestureColor(color);
    }

    @Override
    protected boolean canSave() {
        return handWritingController.isModified();
    }

    @Override
    protected boolean hasChanges() {
        return handWritingController.saveOrDiscard();
    }

    @Override
    protected void saveContent() {
        handWritingController.saveAndFinish();
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses resultView's window token, so it only has an effect while that view is attached;
        // flags of 0 hide the keyboard unconditionally.
        imm.hideSoftInputFromWindow(resultView.getWindowToken(), 0);
    }

    /**
     * The state is refreshed once the longer text has been laid out.
     */
    @Override
    public void appendText(CharSequence str) {
        resultView.append(str);
        scrollView.post(new HandWritingUpdateRunnable(this));
    }

    @Override
    public EditText updateColorButtons() {
        return resultView;
    }

    /**
     * The delete key: removes the last word or line break.
     */
    @Override
    public void save() {
        Editable text = resultView.getText();
        // On empty text nothing happens; otherwise exactly one character goes, so a length of 5
        // deletes the range 4 to 5.
        if (text.length() > 0) {
            text.delete(text.length() - 1, text.length());
        }
    }
}
