/*
 * Parcelable creator that rebuilds DetailChecklistViewBinder.ListItemFocusState objects from a
 * Parcel and allocates typed arrays of them.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import android.os.Parcel;
import android.os.Parcelable;

final class ListItemFocusStateCreator implements Parcelable.Creator {

  @Override
  public Object createFromParcel(Parcel source) {
    return new DetailChecklistViewBinder.ListItemFocusState(source);
  }

  @Override
  public Object[] newArray(int size) {
    return new DetailChecklistViewBinder.ListItemFocusState[size];
  }
}
