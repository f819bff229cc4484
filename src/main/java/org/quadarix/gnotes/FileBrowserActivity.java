/*
 * Hosts either a save-as fragment or a pick-files fragment, chosen by the "file_action_type"
 * intent extra. They sit under a toolbar whose navigation button uses FinishClickListener. The
 * chosen fragment is kept so that key presses reach it first.
 */
package org.quadarix.gnotes;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;

import org.quadarix.activities.BaseListAcitivity;
import org.quadarix.gnotes.fragment.FileBrowserFragmentBase;
import org.quadarix.gnotes.fragment.FilePickFragment;
import org.quadarix.gnotes.fragment.FileSaveAsFragment;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.gnotes.util.ViewUtils;

public class FileBrowserActivity extends BaseListAcitivity {

    private Toolbar toolbar;
    private FileBrowserFragmentBase fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyNoActionBarTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_browser);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new FinishClickListener(this));
        toolbar.setNavigationIcon(ViewUtils.getTintedDrawable(
                R.drawable.abc_ic_ab_back_mtrl_am_alpha, ThemeHelper.getIconColorPrimary(this)));

        // 17 opens the save-as browser, anything else the file picker
        int mode = getIntent().getIntExtra("file_action_type", 16);
        // A missing extra falls back to 16, which takes the picker branch.
        if (mode == 17) {
            toolbar.setTitle(R.string.save_file_to);
            FileSaveAsFragment f = FileSaveAsFragment.newInstance();
            showFragment(f);
        } else {
            toolbar.setTitle(R.string.choose_files);
            FilePickFragment f = FilePickFragment.newInstance();
            showFragment(f);
        }

    }

    private void showFragment(FileBrowserFragmentBase f) {
        // Stored before the transaction so onKeyDown can consult it.
        fragment = f;
        FragmentManager fmanager = getSupportFragmentManager();
        FragmentTransaction ft = fmanager.beginTransaction();
        ft.replace(R.id.fragment_placeholder, f);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (!ft.isEmpty()) {
            // commitAllowingStateLoss avoids the exception a plain commit throws after state has
            // been saved. executePendingTransactions applies the replace right away instead of on
            // a later pass.
            ft.commitAllowingStateLoss();
            fmanager.executePendingTransactions();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment gets the first chance at each key. Keys it does not handle, and any key
        // before a fragment exists, go to the default handling.
        if (fragment == null || !fragment.handleBackKey(keyCode)) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
