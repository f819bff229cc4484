/*
 * Rebuilds EditTextFocusState objects from a Parcel through the Parcel constructor and creates
 * typed arrays; it backs that class's CREATOR.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import android.os.Parcel;
import android.os.Parcelable;

final class EditTextFocusStateCreator implements Parcelable.Creator {

    @Override
    public final EditTextFocusState createFromParcel(Parcel source) {

        return new EditTextFocusState(source);
    }

    @Override
    public final EditTextFocusState[] newArray(int size) {

        return new EditTextFocusState[size];
    }
}
