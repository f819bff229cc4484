/*
 * Supplies the rows of the backup list from the activity's backupItems, reading that list live so
 * the activity can replace it and then call notifyDataSetChanged. Each row shows the date and
 * time, account, note count and size, plus a selected or unselected icon. The icon depends on
 * whether the record's timestamp is a key of the activity's selectedItems map. Rows are recycled
 * through a view holder kept in the row view's tag.
 */
package org.quadarix.gnotes;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.sql.Date;

import org.quadarix.gnotes.files.FileUtils;
import org.quadarix.gnotes.util.DateTimeUtils;
import org.quadarix.widget.IconTextView;

final class BackupItemAdapter extends BaseAdapter {

	final BackupActivity activity;
	private Context context;
	
	BackupItemAdapter(BackupActivity activity, Context context) {
        this.activity = activity;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows before the first load.
		return activity.backupItems == null ? 0 : activity.backupItems.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.backupItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions outside the list get null instead of an exception.
		if(position >= getCount() || position < 0) {
			return null;
		}
		View currentView = convertView;
		BackupRecord item = (BackupRecord) activity.backupItems.get(position);
		BackupItemViewHolder holder;
		if (currentView == null) {
			currentView = View.inflate(context, R.layout.gnotes_backup_listitem, null);
            holder = new BackupItemViewHolder(this);
            holder.itemView = currentView.findViewById(R.id.left_layout);
            holder.notSelectedIcon = (IconTextView) currentView.findViewById(R.id.list_not_selected);
            holder.selectedIcon = (IconTextView) currentView.findViewById(R.id.list_selected);
			holder.dateView = (TextView) currentView.findViewById(R.id.backup_item_date);
			holder.accountView = (TextView) currentView.findViewById(R.id.backup_item_account);
			holder.sizeView = (TextView) currentView.findViewById(R.id.backup_item_size);
			holder.countView = (TextView) currentView.findViewById(R.id.backup_item_counts);
			currentView.setTag(holder);
		} else {
			holder = (BackupItemViewHolder) currentView.getTag();
		}
        // A new listener is bound on every call because a recycled view may now show a different
        // record.
        holder.itemView.setOnClickListener(new BackupItemCheckListener(this, item));
		boolean selectedBoolean = activity.selectedItems.containsKey(item.timestamp)? true : false;
        holder.selectedIcon.setVisibility(selectedBoolean ? View.VISIBLE : View.GONE);
		holder.notSelectedIcon.setVisibility(!selectedBoolean ? View.VISIBLE : View.GONE);
		holder.dateView.setText(DateFormat.getDateFormat(context).format(item.timestamp) + " "
				+ DateTimeUtils.formatDateWithPattern(new Date(item.timestamp), "HH:mm"));
		holder.accountView.setText(item.account);
		// Counts above 999 are capped: 1500 shows as ">999" while 42 stays "42".
		holder.countView.setText(item.count > 999 ? ">999" : (item.count + ""));
		// Size is computed lazily in the background the first time it is shown
		if (item.size == 0) {
			// A size of 0 means not yet measured; the task writes the measured size back into the
			// record, so later binds take the else branch.
			new BackupSizeLoadTask(this, holder.sizeView, item).execute();
		} else {
			holder.sizeView.setText(FileUtils.formatSize(item.size));
		}
		
		return currentView;
	}
}
