/*
 * Hosts folder management in one fragment slot that switches between the folder list, a folder
 * editor and a tags editor. showFragment keeps currentFragment in step with what is shown and
 * wires the list or editor to listener objects that call back into this activity. Those listeners
 * set folderChanged, which finish turns into a notes-updated broadcast and a RESULT_OK result.
 * Back presses step from an editor back to the list before leaving.
 */
package org.quadarix.gnotes.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import org.quadarix.activities.CommonActivity;
import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.fragment.FolderEditFragment;
import org.quadarix.gnotes.fragment.FolderListCallback;
import org.quadarix.gnotes.fragment.FolderListFragment;
import org.quadarix.gnotes.fragment.TagsEditFragment;
import org.quadarix.gnotes.util.ThemeHelper;

public class FolderActivity extends CommonActivity {

    private Fragment currentFragment;
    /**
     * Package-visible so FolderActivityListener and FolderEventListener can set it; the shown
     * listeners only ever set it to true.
     */
    boolean folderChanged = false;
    /**
     * One list listener is reused for every new FolderListFragment, while each editor gets a fresh
     * FolderActivityListener.
     */
    private FolderListCallback folderListener = new FolderEventListener(this);

    @Override
    protected void onCreate(Bundle bundle) {
        ThemeHelper.applyTheme(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_fragment_main);
        showFragment(FolderListFragment.newInstance());
    }

    @Override
    public void finish() {
        if (folderChanged) {
            GNotesApplication.getInstance().sendNotesUpdatedBroadcast();
        }
        // RESULT_OK tells the caller that folders changed; otherwise RESULT_CANCELED.
        setResult(folderChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (currentFragment instanceof FolderEditFragment) {
            FolderEditFragment fragment = (FolderEditFragment) currentFragment;
            // When trySave returns false the editor stays on screen and the back press is
            // consumed.
            if (fragment.trySave()) {
                showFragment(FolderListFragment.newInstance());
            }
        } else if (currentFragment instanceof TagsEditFragment) {
            // The tags editor goes back to a new list without any save step.
            showFragment(FolderListFragment.newInstance());
        } else {
            super.onBackPressed();
        }
    }

    void showFragment(Fragment fragment) {
        // Recorded before the transaction so onBackPressed sees the fragment now being shown.
        currentFragment = fragment;
        if (fragment instanceof FolderListFragment) {
            FolderListFragment f = (FolderListFragment) fragment;
            f.setListener(folderListener);
        } else if (fragment instanceof FolderEditFragment) {
            FolderEditFragment f = (FolderEditFragment) fragment;
            f.setListener(new FolderActivityListener(this));
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_placeholder, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (!ft.isEmpty()) {
            // Committing with state loss allowed avoids an exception when switching after the
            // state is saved; executePendingTransactions applies the replace immediately.
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

}
