/*
 * Base fragment for browsing folders under external storage. It lists the current directory, keeps
 * a clickable breadcrumb of the path, and handles back navigation. Subclasses supply the layout,
 * the adapter and what a click does. loadDirectory reads, filters and sorts entries and hands them
 * to updateItems. navigateTo and navigateBack change currentPath and push or pop entries in
 * pathItems, which updatePathBar renders as tappable spans. Optional name-suffix filters come from
 * the host activity's "file_filter" intent extra.
 */
package org.quadarix.gnotes.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.files.FileSortComparator;
import org.quadarix.gnotes.files.FileStats;
import org.quadarix.gnotes.files.FileUtils;

public abstract class FileBrowserFragmentBase extends Fragment {

	protected Activity activity;
    private TextView titleView;
    /**
     * Name suffixes to keep; null or empty means every file is shown. It is replaced from the
     * intent in onActivityCreated.
     */
    private ArrayList<String> fileFilters = new ArrayList<String>();
    private ListView listView;
    private View bottomLayout;
    private Animation outAnimation, inAnimation;

    /**
     * Directory shown in the list. loadDirectory updates it only after a successful read.
     */
    protected String currentPath = FileUtils.getExternalStoragePath();

    /**
     * Breadcrumb entries from the top-most folder below "/" down to the current one; updatePathBar
     * renders them in this order.
     */
    List<FileBrowserPathItem> pathItems = new ArrayList<FileBrowserPathItem>();

    private View contentView;

    @Override
	public View onCreateView(LayoutInflater inflater,
	        ViewGroup container, Bundle savedInstanceState) {
	    // Inflate the layout for this fragment
	    contentView = inflater.inflate(getLayoutResId(), container, false);
	    return contentView;
	}

    protected abstract int getLayoutResId();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed before initList, since the subclasses' createAdapter passes activity to their
        // adapters.
        activity = getActivity();

        inAnimation = AnimationUtils.loadAnimation(activity, R.anim.bottom_in);
        outAnimation = AnimationUtils.loadAnimation(activity, R.anim.bottom_out);

        initViews(contentView);
        initList();

        // Read before the first loadDirectory call, so the initial listing is already filtered.
        fileFilters = activity.getIntent().getStringArrayListExtra("file_filter");

        // Without an external storage path there is nothing to browse, so the activity closes with
        // RESULT_CANCELED.
        if (TextUtils.isEmpty(currentPath)) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        } else {
            String initialPath = currentPath;

            loadDirectory(initialPath);

            File f = new File(initialPath);

            if (f.exists()) {
                pathItems.clear();
                // Build the path from the root to initialPath
                buildPathTo(f, pathItems);
            }

            updatePathBar();
        }

    }

    protected void initViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.head_bar_title);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        bottomLayout = rootView.findViewById(R.id.bottom_layout);
    }

    protected void initList() {

        listView.setAdapter(createAdapter());

        listView.setOnItemClickListener(new FileBrowserItemClickListener(this));

        listView.setOnItemLongClickListener(new FileBrowserItemLongClickListener(this));

    }

    protected abstract BaseAdapter createAdapter();

    /**
     * Joins names with " > " and puts a FileBrowserPathSpan over each name. For example, items
     * "sdcard" and "Docs" give "sdcard > Docs > " with spans over 0 to 6 and 9 to 13, since each
     * step adds the name length plus 3 for the separator.
     */
    final void updatePathBar() {

        StringBuilder builder = new StringBuilder();
        for (FileBrowserPathItem item : pathItems) {
            builder.append(item.name);
            builder.append(" > ");
        }

        SpannableString ss = new SpannableString(builder);

        int beginStart = 0;
        for (FileBrowserPathItem item : pathItems) {
            FileBrowserPathSpan pathSpan = new FileBrowserPathSpan(this, item);
            int nameTextLength = item.name.length();
            ss.setSpan(pathSpan, beginStart, beginStart + nameTextLength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            beginStart = beginStart + nameTextLength + 3;
        }

        titleView.setText(ss);
        // LinkMovementMethod makes the spans respond to taps.
        titleView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Pops the last breadcrumb even when the parent could not be read, and returns whether the
     * load succeeded.
     */
    private boolean navigateBack(String path) {
        boolean loaded = loadDirectory(path);

        if (!pathItems.isEmpty()) {
            pathItems.remove(pathItems.size() - 1);
        }

        updatePathBar();
        return loaded;
    }

    /**
     * Pushes a breadcrumb only for an existing path; the listing is attempted either way.
     */
    protected final void navigateTo(String path) {
        loadDirectory(path);
        File f = new File(path);
        if (f.exists()) {
            pathItems.add(new FileBrowserPathItem(this, f));
        }
        updatePathBar();
    }

    /**
     * Walks up through parents, inserting each one at the front, so "/sdcard/Docs" yields [sdcard,
     * Docs]. The loop stops at "/" or at a missing parent.
     */
    private void buildPathTo(File f, List<FileBrowserPathItem> pathList) {
        while (f != null && f.exists() && !"/".equals(f.getPath())) {
            pathList.add(0, new FileBrowserPathItem(this, f));
            f = f.getParentFile();
        }

    }

    abstract protected void onItemClick(int position);

    abstract protected void onItemLongClick(int position);

    /**
     * Returns false and leaves currentPath and the list unchanged when the directory cannot be
     * listed.
     */
    protected final boolean loadDirectory(String path) {
        boolean success = false;
        File f = new File(path);

        // read file stats
        ArrayList<FileStats> allFiles = readDirectory(f);
        if (allFiles != null) {

            ArrayList<FileStats> returnFiles = new ArrayList<FileStats>();

            int folderCount = 0;
            for (FileStats file : allFiles) {
                // Directories are kept even when they match no filter, so the user can still
                // descend into them.
                if (isFiltered(file)) {
                    if (!file.isDirectory) {
                        continue;
                    }
                }

                returnFiles.add(file);

                // The count passed to updateItems is of entries that are not directories.
                if (!file.isDirectory) {
                    folderCount++;
                }
            }

            allFiles.clear();

            currentPath = path;

            updateItems(returnFiles, folderCount);

            success = true;
        }
        return success;
    }

    protected abstract void updateItems(ArrayList<FileStats> returnFiles, int folderCount);

    /**
     * True means the entry is hidden: filters exist and the name ends with none of them. For
     * example, with filter ".txt", "a.txt" is kept and "a.pdf" is hidden.
     */
    private boolean isFiltered(FileStats fileStats) {
        if (fileFilters == null || fileFilters.size() <= 0) {
            return false;
        }

        for (String each : fileFilters) {
            if (fileStats.name.endsWith(each)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns null when listFiles gives null, as for a path that is not a readable directory.
     * Otherwise it returns the valid entries sorted by FileSortComparator.
     */
    private ArrayList<FileStats> readDirectory(File f) {
        ArrayList<FileStats> allFiles = null;

        File[] filesArray = f.listFiles();
        if (filesArray != null) {
            allFiles = new ArrayList<FileStats>();

            int len = filesArray.length;
            for (int idx = 0; idx < len; idx++) {
                File file = filesArray[idx];

                String lc_name = file.getName();

                boolean isValid = false;
                // Hides names that start with a dot and, in the branch below, files without an
                // extension.
                if (!TextUtils.isEmpty(lc_name) && !lc_name.startsWith(".")) {
                    if (file.isDirectory()) {
                        isValid = true;
                    } else {
                        String fileExt = org.apache.commons.io.FilenameUtils.getExtension(lc_name);
                        if (!TextUtils.isEmpty(fileExt)) {
                            isValid = true;
                        }
                    }
                }

                if (isValid) {
                    FileStats newFileStats = new FileStats();
                    newFileStats.name = file.getName();
                    newFileStats.isDirectory = file.isDirectory();
                    newFileStats.path = file.getPath();
                    newFileStats.size = file.length();
                    allFiles.add(newFileStats);
                }
            }

            Collections.sort(allFiles, new FileSortComparator());

        }

        return allFiles;
    }

	/**
	 * Returns true for the back key whatever happens. It opens the parent unless the parent is
	 * null or "/", in which case the activity finishes. For example, from "/sdcard/Docs" it goes
	 * to "/sdcard", but from "/sdcard" it closes. A parent that cannot be listed also closes the
	 * activity.
	 */
	public final boolean handleBackKey(int keyCode) {
	    boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	        File cf = new File(currentPath);
	        String parentPath = cf.getParent();
	        if (parentPath != null
	                && !"/".equals(new File(currentPath).getParent())) {
	            boolean success = navigateBack(parentPath);
	            if (!success) {
	                activity.finish();
	            }
	        } else {
	            activity.finish();
	        }
	        handled = true;
	    }
	    return handled;
	}

    protected final void showBottomBar() {
        // The visibility checks keep repeated calls from restarting the animation.
        if (bottomLayout.getVisibility() == View.GONE) {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.startAnimation(inAnimation);
        }
    }

    protected final void hideBottomBar() {
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.setVisibility(View.GONE);
            bottomLayout.startAnimation(outAnimation);
        }
    }

}
