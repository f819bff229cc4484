/*
 * Edits one folder's name and two check options; a FolderEditPresenter reads and writes the values
 * through the NoteEditorView methods. The folder id comes from the arguments set by newInstance.
 * onActivityCreated binds the views and listeners, creates the presenter, loads the folder and
 * then builds the toolbar. getTitle, isModified and isNew report the name field and the two check
 * boxes, and setNote fills them. trySave validates and saves, then tells the host's
 * FolderEditCallbacks.
 */
package org.quadarix.gnotes.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.actionbar.FolderEditBar;
import org.quadarix.gnotes.framework.model.folder.FolderEditModel;
import org.quadarix.gnotes.framework.folder.FolderEditPresenter;
import org.quadarix.gnotes.framework.view.folder.NoteEditorView;
import org.quadarix.gnotes.util.ViewUtils;

public class FolderEditFragment extends Fragment implements NoteEditorView {
    
	private Activity activity;
	TextInputLayout nameLayout;
	CheckBox lockCheckBox;
	CheckBox defaultCheckBox;

	private View rootView;
	
	FolderEditPresenter presenter;
	
	private FolderEditCallbacks listener;
	
	/**
	 * Stores the id under "folder_id", which onActivityCreated reads back to load the folder.
	 */
	public static Fragment newInstance(long folderId) {
		FolderEditFragment fragment = new FolderEditFragment();
		Bundle args = new Bundle();
		args.putLong("folder_id", folderId);
		fragment.setArguments(args);
		return fragment;
	}
    
	public void setListener(FolderEditCallbacks listener) {
		this.listener = listener;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	        ViewGroup container, Bundle savedInstanceState) {
	    // Inflate the layout for this fragment
	    rootView = inflater.inflate(R.layout.fragment_folder_edit_layout, container, false);
	    return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
    	nameLayout = (TextInputLayout) rootView.findViewById(R.id.folder_name);
    	lockCheckBox = (CheckBox) rootView.findViewById(R.id.folder_edit_lock_checkbox);
    	defaultCheckBox = (CheckBox) rootView.findViewById(R.id.folder_edit_default_checkbox);

		lockCheckBox.setOnCheckedChangeListener(
				new FolderEditCheckedListener(this));
		
		rootView.findViewById(R.id.folder_edit_lock_layout).setOnClickListener(
				new FolderEditCheckListener(this));
		
		rootView.findViewById(R.id.folder_edit_default_layout).setOnClickListener(
				new FolderEditToggleListener(this));
		
		// The name field's counter shows a maximum of 20 characters.
		nameLayout.setCounterMaxLength(20);
		final EditText titleEditText = nameLayout.getEditText();
		if(titleEditText != null){
			titleEditText.addTextChangedListener(
					new FolderEditTitleWatcher(this));
		}
		
		presenter = new FolderEditPresenter(this);
    	// Runs after the name field and check boxes are bound, since setNote and setEditable use
    	// them.
    	presenter.loadFolder(
    			getArguments().getLong("folder_id"));
    	
        FolderEditBar actionBar = new FolderEditBar(
        		activity, (Toolbar)rootView.findViewById(R.id.toolbar));
		actionBar.setNavigationListener(
				new FolderEditSaveListener(this));
		// The right button icon is picked from isDefaultFolder after the folder has been loaded.
		actionBar.setRightButton(
				presenter.isDefaultFolder() ? 
						R.string.ic_svg_cancel : R.string.ic_svg_delete, 
				new FolderEditFolderListener(this));
    	
		// Waits 100 ms before showing the keyboard for the name field.
		ViewUtils.showKeyboardDelayed(nameLayout.getEditText(), 100L);
	}

	@Override
	public Activity getEditorActivity() {
		return activity;
	}

	@Override
	public void refresh() {
		// Hides the keyboard, then leaves the screen through the activity's back handling.
		ViewUtils.hideKeyboard((View) nameLayout);
		activity.onBackPressed();
	}
	
	@Override
	public void setEditable(boolean editable) {
		lockCheckBox.setChecked(
				editable);
	}

	@Override
	public void setNote(FolderEditModel folder) {
		final EditText titleEditText = nameLayout.getEditText();
		if(titleEditText != null){
			String name = folder.getName();
			// A null name becomes empty so setSelection gets a valid length; the cursor lands at
			// the end of the name.
			if(name == null){
				name = "";
			}
			titleEditText.setText(name);
			titleEditText.setSelection(name.length());
		}
		lockCheckBox.setChecked(
				folder.isShared());
		defaultCheckBox.setChecked(
				folder.hasContent());
	}

	@Override
	public String getTitle() {
		return ViewUtils.getInputText(nameLayout);
	}

	@Override
	public boolean isModified() {
		// Reports the lock check box state.
		return lockCheckBox.isChecked();
	}

	@Override
	public boolean isNew() {
		// Reports the default check box state.
		return defaultCheckBox.isChecked();
	}

	@Override
	public void setVisibility(int message) {
		// Shows the given string resource as an error under the name field.
		nameLayout.setError(getString(message));
	}

	@Override
	public void save() {
		ViewUtils.hideKeyboard((View) nameLayout);
		if(listener != null){
			listener.onSave();
		}
	}

	/**
	 * Returns true whenever the name validates, even if saveFolder returns false. onClear is sent
	 * only when the save returned true and a listener is set. A name that fails validation returns
	 * false.
	 */
	public boolean trySave() {
		boolean handled = false;
		if(presenter.validateName()){
			handled = true;
			boolean paid = presenter.saveFolder();
			if(paid && listener != null){
				listener.onClear();
			}
		}
		return handled;
	}
}
