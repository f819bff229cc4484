/*
 * Holds a selection range and a focus flag to restore on an editor, and writes them to a Parcel. A
 * value of -1 in either selection field means no selection, which reset restores. The setters
 * return this so calls can be chained.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Keeps track of the focus state of the note as needed for EditText views.
 */
class EditTextFocusState implements Parcelable {

    public static final Creator<EditTextFocusState> CREATOR = new
        EditTextFocusStateCreator();
    boolean focused = false;
    int selectionEnd = -1;
    int selectionStart = -1;

    public void reset() {

        selectionStart = -1;
        selectionEnd = -1;
        focused = false;
    }

    public boolean hasSelection() {

        // A selection counts only when both ends are non-negative, so a reset state has none.
        return selectionStart >= 0 && selectionEnd >= 0;
    }

    public EditTextFocusState setFocused(boolean focused) {

        this.focused = focused;
        return this;
    }

    public EditTextFocusState setSelectionEnd(int selectionEnd) {

        this.selectionEnd = selectionEnd;
        return this;
    }

    public EditTextFocusState setSelectionStart(int selectionStart) {

        this.selectionStart = selectionStart;
        return this;
    }

    public EditTextFocusState() {

    }

    protected EditTextFocusState(Parcel in) {

        // Fields are read in the order writeToParcel writes them: focused, end, start. Changing
        // one order without the other would swap the two ends.
        focused = in.readByte() != 0x00;
        selectionEnd = in.readInt();
        selectionStart = in.readInt();
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeByte(focused ? (byte) 0x01 : (byte) 0x00);
        dest.writeInt(selectionEnd);
        dest.writeInt(selectionStart);
    }
}
