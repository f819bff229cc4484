/*
 * Lists notes on the single-note widget setup screen, with an extra add-note row at position 0, so
 * adapter position p shows note p - 1. Each note row shows a title taken from the first line of
 * its content, a time or date, a radio button checked from the configuration's noteId, and
 * attachment indicators. Clicks go to AddNoteClickListener or NoteClickListener, which change the
 * configuration and trigger a rebind.
 */
package org.quadarix.gnotes;

import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.reminder.ReminderHelper;
import org.quadarix.gnotes.util.DateTimeUtils;
import org.quadarix.gnotes.util.TextHelper;

final class NotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


  final GNotesSingleNotesWidgetConfiguration configuration;
  /**
   * Cap on title length in characters. In onBindViewHolder, longer spanned first lines are cut to
   * this length.
   */
  private final int maxTitleLength;
  private List<Note2> notes;
  private String dateFormat;

  public NotesAdapter(GNotesSingleNotesWidgetConfiguration configuration) {
    super();
    this.configuration = configuration;
    maxTitleLength = 100;
    notes = new ArrayList<Note2>();
    dateFormat = "hh:mm aa";
    // Pattern for timestamps of notes changed today, chosen from the system 12/24-hour setting of
    // the configuration context: 24-hour gives "HH:mm", otherwise "hh:mm aa".
    dateFormat = (DateFormat.is24HourFormat(configuration) ? "HH:mm" : "hh:mm aa");
  }

  public final void setNotes(List<Note2> notes) {
    this.notes = notes;
    configuration.updateColorSelection();
  }

  private Note2 getNote(int position) {
    // Returns null for any index outside the list, so callers must check. onBindViewHolder passes
    // position - 1, which maps adapter position 1 to note 0.
    return (position >= 0 && position < notes.size()) ? notes.get(position) : null;
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder;
    // View type 0 is the add-note row, and getItemViewType gives it only to position 0.
    if (viewType == 0) {
      View view = configuration.getLayoutInflater()
                               .inflate(R.layout.list_item_add_note, parent, false);
      holder = new AddNoteViewHolder(NotesAdapter.this, view);
    } else {
      View view = configuration.getLayoutInflater()
                               .inflate(R.layout.list_item_note_radio_btn, parent, false);
      holder = new NoteViewHolder(NotesAdapter.this, view);
    }
    return holder;
  }


  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof AddNoteViewHolder) {
      holder.itemView.setOnClickListener(new AddNoteClickListener(NotesAdapter.this));
    } else if (holder instanceof NoteViewHolder) {
      // First item is add note
      Note2 note = getNote(position - 1);
      // If the index is out of range, the recycled holder keeps whatever it was last bound to.
      if (note == null) {
        return;
      }
      NoteViewHolder noteHolder = (NoteViewHolder) holder;
      // 1.Set title
      TextView title = noteHolder.title;
      String content = note.content;
      if (TextUtils.isEmpty(content)) {
        title.setText(R.string.untitled_note);

      } else {
        // Only the first line of the content becomes the title. An empty first line also falls
        // back to the untitled string.
        String t = Note2.firstLine(content);
        if (TextUtils.isEmpty(t)) {
          title.setText(R.string.untitled_note);
        } else {
          SpannableStringBuilder builder = TextHelper.toNameSpannable(t);
          // Example: a 130-character spanned title is trimmed by delete(100, 130), which keeps
          // characters 0 to 99.
          if (builder.length() > maxTitleLength) {
            builder.delete(maxTitleLength, builder.length());
          }
          title.setText(builder);
        }
      }

      // 2.Set time
      TextView time = noteHolder.time;
      Date date = new Date(note.modifiedTime);
      // Notes modified today show only the clock time. Any other day shows the system's locale
      // short date format.
      if (DateTimeUtils.daysFromToday(date) == 0) {
        time.setText(DateTimeUtils.formatDateWithPattern(date, dateFormat));
      } else {
        time.setText(DateFormat.getDateFormat(configuration).format(date));
      }

      // 3.Set radio button
      AppCompatRadioButton radioButton = noteHolder.radioButton;
      String noteId = note.noteId;
      // Checked when the configuration's noteId string contains this note's id, which is a
      // substring test on the stored string.
      radioButton.setChecked(configuration.noteId.contains(noteId));

      // 4.Set visibility
      bindVisibility(noteHolder, note);

      // 5.Set click listener
      holder.itemView.setOnClickListener(new NoteClickListener(NotesAdapter.this, note));
    }
  }

  /**
   * Shows each indicator only when the note has the matching feature. The attachments list must be
   * non-null because the loop iterates it directly.
   */
  private static void bindVisibility(NoteViewHolder holder, Note2 note) {
    holder.checklistIcon.setVisibility(note.isChecklist() ? View.VISIBLE : View.GONE);
    holder.reminderIcon.setVisibility(
        ReminderHelper.isReminderSet(note.reminderTime) ? View.VISIBLE : View.GONE);
    boolean image = false;
    boolean voice = false;
    boolean video = false;
    List<Attachment2> attachments = note.attachments;
    for (Attachment2 attachment : attachments) {
      // PAINT, HAND_WRITE and PHOTO all turn on the picture icon, VOICE turns on radioMarkIcon and
      // VIDEO turns on the video icon. Any other value leaves the three flags unchanged.
      switch (attachment.fileType) {
        case PAINT:
        case HAND_WRITE:
        case PHOTO:
          image = true;
          break;
        case VOICE:
          voice = true;
          break;
        case VIDEO:
          video = true;
          break;
      }
    }

    holder.pictureIcon.setVisibility(image ? View.VISIBLE : View.GONE);
    holder.radioMarkIcon.setVisibility(voice ? View.VISIBLE : View.GONE);
    holder.videoIcon.setVisibility(video ? View.VISIBLE : View.GONE);
  }

  @Override
  public final int getItemViewType(int position) {
    // Position 0 is always the add-note row and every later position is a note.
    return position == 0 ? 0 : 1;
  }

  @Override
  public final long getItemId(int position) {
    Note2 note = getNote(position);
    return note == null ? 0 : note.reminderId;
  }

  @Override
  public final int getItemCount() {
    // One more than the note count, for the leading add-note row, so an empty note list still
    // shows one row.
    return notes.size() + 1;
  }

}
