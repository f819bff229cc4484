/*
 * Owns one ListPopupWindow and reports through its own item-click and dismiss listeners. The
 * setters only configure that window, so adapter, anchor, width and offsets are set before show.
 */
package org.quadarix.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

/**
 * A drop-down list of options anchored to a view. The chosen row's index and the dismissal are
 * reported to the call-back.
 */
public class GNotesPopupController implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

    public interface CallBack {
        void onPopupDismiss();

        void onOptionsItemSelected(int which);
    }

    private final ListPopupWindow popup;
    private CallBack callBack;

    public GNotesPopupController(Context context) {
        popup = new ListPopupWindow(context);
        // A modal popup takes focus while it is shown.
        popup.setModal(true);
        popup.setOnItemClickListener(this);
        popup.setOnDismissListener(this);
    }

    public final void setItemAdapter(ListAdapter adapter) {
        popup.setAdapter(adapter);
    }

    public final void setItemViewWidth(float width) {
        // The width is truncated to whole pixels: 120.7 becomes 120.
        popup.setContentWidth((int) width);
    }

    public final void setAnchorView(View anchor) {
        popup.setAnchorView(anchor);
    }

    public final void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public final void setHorizontalOffset(int offset) {
        popup.setHorizontalOffset(offset);
    }

    public final void setVerticalOffset(int offset) {
        popup.setVerticalOffset(offset);
    }

    public final void show() {
        popup.show();
    }

    public final boolean isShowing() {
        return popup.isShowing();
    }

    public final void dismiss() {
        popup.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Closing the popup also reaches onDismiss, so a pick reports both onPopupDismiss and
        // onOptionsItemSelected.
        popup.dismiss();
        if (callBack != null) {
            callBack.onOptionsItemSelected(position);
        }
    }

    @Override
    public void onDismiss() {
        if (callBack != null) {
            callBack.onPopupDismiss();
        }
    }
}
