/*
 * Holder for one note row. It looks up its views once so NotesAdapter can bind them without
 * searching again: the title and time text, the selection radio button, and the checklist,
 * reminder, picture, voice (radioMarkIcon) and video indicators that bindVisibility shows or
 * hides.
 */
package org.quadarix.gnotes;

import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

final class NoteViewHolder extends RecyclerView.ViewHolder {
  final NotesAdapter adapter;
  TextView title;

  TextView time;
  AppCompatRadioButton radioButton;
  View checklistIcon;
  View reminderIcon;
  View pictureIcon;
  View radioMarkIcon;
  View videoIcon;

  public NoteViewHolder(NotesAdapter adapter, View view) {
    super(view);
    this.adapter = adapter;
    title = (TextView) view.findViewById(R.id.list_title);
    time = (TextView) view.findViewById(R.id.list_time);
    radioButton = (AppCompatRadioButton) view.findViewById(R.id.radio_btn);
    checklistIcon = view.findViewById(R.id.list_checklist);
    reminderIcon = view.findViewById(R.id.list_reminder);
    pictureIcon = view.findViewById(R.id.list_picture);
    radioMarkIcon = view.findViewById(R.id.list_radio);
    videoIcon = view.findViewById(R.id.list_video);
  }

}
