/*
 * Lists local note backups found on disk, lets the user select them, and starts a new backup, a
 * restore or a deletion. Backups sit two levels under GNOTES_BACKUP_DIR: one folder per account,
 * then one folder per backup named by its minute. backupItems holds the sorted list and
 * selectedItems holds the chosen entries. After changing either one, onClick calls updateButtons
 * and notifies backupAdapter so the toolbar, bottom button and list agree. The actual work is done
 * by BackupTask, BackupDeleteClickListener and ImportClickListener.
 */
package org.quadarix.gnotes;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.quadarix.activities.BaseAcitivity;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.backup.HtmlExporter;
import org.quadarix.gnotes.constants.FileConstants;
import org.quadarix.gnotes.password.ProDialogManager;
import org.quadarix.gnotes.password.ProFeature;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.gnotes.util.ViewUtils;
import org.quadarix.widget.GNotesDialog;
import org.quadarix.widget.IconTextView;

public class BackupActivity extends BaseAcitivity implements View.OnClickListener {
    final String TAG = BackupActivity.class.getSimpleName();
    ListView backupListView;
    BackupItemAdapter backupAdapter;
    HtmlExporter backupHelper;
    private AppCompatButton bottomButton;
    private IconTextView selectButton;
    private IconTextView deleteButton;
    /**
     * Keyed by BackupRecord.timestamp, so records with equal timestamps share one entry.
     */
    HashMap<Long, BackupRecord> selectedItems = new HashMap<Long, BackupRecord>();
    ArrayList<BackupRecord> backupItems = new ArrayList<BackupRecord>();
    /**
     * Sort order for backupItems, applied in listBackups.
     */
    private Comparator<BackupRecord> itemComparator = new BackupItemDateComparator(
            this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.gnotes_backup);
        backupHelper = new HtmlExporter();
        backupListView = (ListView) findViewById(android.R.id.list);
        backupListView.setEmptyView(findViewById(android.R.id.empty));

        bottomButton = (AppCompatButton) findViewById(R.id.bottom_btn);
        ViewUtils.setStateBackground(bottomButton, ThemeHelper.getColorPrimary(this),
                getResources().getColor(R.color.black_alpha_6_light));
        bottomButton.setOnClickListener(this);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar extras are set up only when the toolbar exists, yet updateButtons uses
        // deleteButton and selectButton, so the layout must provide the toolbar.
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new BackupFinishListener(this));
            toolbar.addView(getLayoutInflater().inflate(
                    R.layout.toolbar_view_backup, null));
            ((TextView) toolbar.findViewById(R.id.title))
                    .setText(R.string.import_export);
            deleteButton = (IconTextView) toolbar.findViewById(R.id.delete_btn);
            selectButton = (IconTextView) toolbar.findViewById(R.id.select_btn);
            deleteButton.setOnClickListener(this);
            selectButton.setOnClickListener(this);
        }

        backupAdapter = new BackupItemAdapter(this, this);
        // The list is loaded and the buttons are set before the adapter is attached, so the first
        // draw shows the right state.
        backupItems = listBackups();
        backupAdapter.notifyDataSetChanged();
        updateButtons();

        backupListView.setAdapter(backupAdapter);
        backupListView.setOnItemClickListener(new BackupItemClickListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_btn: {
                GNotesDialog dialog = new GNotesDialog(this);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setTitle(R.string.warning);
                dialog.setMessage(R.string.backup_del_warning_message);
                dialog.setPositiveButton(android.R.string.ok, new BackupDeleteClickListener(this,
                        dialog));
                dialog.setNegativeButton(android.R.string.cancel, null);
                dialog.show();
            }
            break;
            case R.id.bottom_btn: {
                // With nothing selected, the bottom button creates a backup. Once three or more
                // backups exist, a new one needs ProFeature.LOCAL_BACKUP and runs only when
                // requireFeature returns true. The analytics event is sent either way.
                if (selectedItems.isEmpty()) {
                    if (backupItems.size() >= 3) {
                        if (ProDialogManager.getInstance()
                                .requireFeature(this,
                                        ProFeature.LOCAL_BACKUP)) {
                            new BackupTask(this, this)
                                    .execute();
                        }
                    } else {
                        new BackupTask(this, this)
                                .execute();
                    }

                    GoogleAnalyticsHelper.sendEvent("settings", "import_export", "export");
                } else {
                    // backup restore process.
                    final GNotesDialog restoreDialog = new GNotesDialog(this);
                    // With a selection, the button restores. updateButtons hides it when more than
                    // one backup is selected, so a restore starts from a single record. The
                    // checkbox view itself is handed to ImportClickListener, so the listener can
                    // read it after the user toggles it.
                    View v1 = View.inflate(this, R.layout.dialog_restore, null);
                    final CheckBox overwriteExisting = (CheckBox) v1.findViewById(R.id.overwrite_existing);
                    restoreDialog.setView(v1);
                    restoreDialog.setCancelable(true);
                    restoreDialog.setCanceledOnTouchOutside(true);
                    restoreDialog.setTitle(R.string.backup_restore);
                    restoreDialog.setPositiveButton(android.R.string.ok, new ImportClickListener(this,
                            overwriteExisting, restoreDialog));
                    restoreDialog.setNegativeButton(android.R.string.cancel, null);
                    restoreDialog.show();
                }
                break;
            }
            case R.id.select_btn: {

                // Selects everything unless every listed backup is already selected, in which case
                // it clears the selection; for example, 2 of 5 selected becomes 5, and 5 of 5
                // becomes 0.
                if (selectedItems.size() < backupItems.size()) {
                    for (BackupRecord item : backupItems) {
                        selectedItems.put(item.timestamp, item);
                    }
                } else {
                    selectedItems.clear();
                }
                updateButtons();
                backupAdapter.notifyDataSetChanged();
            }
            break;
        }
    }

    /**
     * Top-level entries that are not directories are ignored. listFiles returns null when the
     * folder is missing or unreadable, which gives an empty list.
     */
    final ArrayList<BackupRecord> listBackups() {
        ArrayList<BackupRecord> backups = new ArrayList<BackupRecord>();
        File files[] = FileConstants.AppFiles.GNOTES_BACKUP_DIR.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory()) {
                    addBackupsFromDir(backups, file);
                }
            }
        }

        Collections.sort(backups, itemComparator);
        return backups;
    }

    private ArrayList<BackupRecord> addBackupsFromDir(
            ArrayList<BackupRecord> backups, File dir) {
        // One Calendar is reused for every folder. Only year through minute are set, so seconds
        // and milliseconds keep the values from the getInstance call.
        Calendar cal = Calendar.getInstance();

        // The parent folder's name is recorded as the account of every backup inside it.
        String account = dir.getName();
        File files[] = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (!f.isDirectory()) {
                    continue;
                }
                BackupRecord item = new BackupRecord(this);
                item.account = account;
                item.path = f.getAbsolutePath();
                item.size = 0;

                // backup folders are named yyyyMMddHHmm
                String name = f.getName();
                // Names that are not exactly 12 characters are skipped. For example,
                // "201503071422" sets year 2015, month index 2 (March, since Calendar months start
                // at 0), day 7, and 14:22.
                if (name.length() != 12) {
                    continue;
                }
                // Non-numeric pieces throw NumberFormatException and the folder is skipped.
                // Out-of-range numbers such as month 13 are not rejected, because a default
                // Calendar is lenient and rolls them over.
                try {
                    cal.set(Calendar.YEAR, Integer.valueOf(name.substring(0, 4)));
                    cal.set(Calendar.MONTH, Integer.valueOf(name.substring(4, 6)) - 1);
                    cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(name.substring(6, 8)));
                    cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(name.substring(8, 10)));
                    cal.set(Calendar.MINUTE, Integer.valueOf(name.substring(10, 12)));
                    item.timestamp = cal.getTimeInMillis();
                    // size stays 0, while count comes from HtmlExporter.countAttachments on the
                    // backup folder.
                    item.count = HtmlExporter.countAttachments(f);
                    backups.add(item);
                } catch (NumberFormatException e) {
                    continue;
                }
            }
        }
        return backups;
    }

    /**
     * Keeps the controls in step with the selection. The select button's tag is true when
     * select-all is offered. Zero selected shows the backup button, one shows restore and delete,
     * and more than one shows only delete.
     */
    final void updateButtons() {
        // With no backups the select button is hidden, but its tag and text keep their last
        // values.
        if (backupItems.isEmpty()) {
            selectButton.setVisibility(View.GONE);
        } else {
            if (backupItems.size() == selectedItems.size()) {
                selectButton.setVisibility(View.VISIBLE);
                selectButton.setTag(false);
                selectButton.setText(R.string.ic_svg_unselect_all);
            } else {
                selectButton.setVisibility(View.VISIBLE);
                selectButton.setTag(true);
                selectButton.setText(R.string.ic_svg_select_all);
            }
        }
        if (selectedItems.isEmpty()) {
            bottomButton.setText(R.string.backup_btn_backup);
            bottomButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
        } else {
            if (selectedItems.size() == 1) {
                bottomButton.setText(R.string.backup_restore);
                bottomButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                bottomButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
