/*
 * Lists folders in a RecyclerView with drag-to-reorder, swipe handling through
 * HoverItemTouchHelper, and a toolbar with back and add-folder actions. The click, drag, swipe and
 * visibility listeners are built at field initialization around this fragment. The presenter is
 * created in onActivityCreated and loads folders on every onResume, returning them through
 * onNoteLoaded. On pause, a loaded presenter is reset and the host is told that all notes are
 * selected.
 */
package org.quadarix.gnotes.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.actionbar.FolderListBar;
import org.quadarix.gnotes.adapter.FolderAdapter;
import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.OnDragStartListener;
import org.quadarix.gnotes.adapter.item.ItemState;
import org.quadarix.gnotes.framework.model.folder.FolderListModel;
import org.quadarix.gnotes.framework.folder.FolderListPresenter;
import org.quadarix.gnotes.framework.view.folder.NoteLoadListener;
import org.quadarix.widget.HoverItemTouchHelper;

public class FolderListFragment extends Fragment implements NoteLoadListener {

	private View rootView;
	
	Activity activity;
	FolderAdapter adapter;
    
	FolderListPresenter presenter;
    HoverItemTouchHelper touchHelper;
    
	/**
	 * Optional; onPause checks it for null before use.
	 */
	FolderListCallback listener;
	
	/**
	 * Created with the fragment, so these exist before onActivityCreated hands them to the adapter
	 * and the touch helper.
	 */
	private OnDragStartListener itemListener = new FolderDragStarter(this);
	private HoverItemTouchHelper.Callback touchCallback = new FolderSwipeCallback(this);
	private View.OnClickListener clickListener = new TagVisibilityListener(this);
	
	private ItemClickListener<ItemState> dataListener = new FolderListItemClickListener(this);
	
	public static Fragment newInstance() {
		FolderListFragment fragment = new FolderListFragment();
		return fragment;
	}
    
	public void setListener(FolderListCallback listener) {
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
	    rootView = inflater.inflate(R.layout.fragment_folder_list_layout, container, false);
	    return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		RecyclerView recyclerView = (RecyclerView) 
        		rootView.findViewById(R.id.list_view);
		
		adapter = new FolderAdapter(activity);
		adapter.setItemClickListener(dataListener);
		adapter.setDragListener(itemListener);
		adapter.setClickListener(clickListener);
		adapter.setHasStableIds(true);
		
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(
				new LinearLayoutManager(this.activity));
		recyclerView.setHasFixedSize(true);
		
		// Attaching the helper enables the swipe and drag gestures defined by touchCallback.
		touchHelper = new HoverItemTouchHelper(touchCallback);
		touchHelper.attachToRecyclerView(recyclerView);

		FolderListBar bar = new FolderListBar(
				activity, (Toolbar) rootView.findViewById(R.id.toolbar));
		bar.setTitleRes(R.string.folder_manager);
		bar.setNavigationListener(
				new FolderBackListener(this));
		bar.setAddFolderListener(
				new FolderActionListener(this));
		
		// Created in onActivityCreated, which runs before onResume, so loadFolders always has a
		// presenter.
		presenter = new FolderListPresenter(this);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		presenter.loadFolders();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only a presenter that finished loading is reset and triggers onAllNotesSelected.
		if(presenter.isLoaded()){
			presenter.reset();
			if(listener != null){
				listener.onAllNotesSelected();
			}
		}
	}

	@Override
	public void onNoteLoaded(FolderListModel event) {
		// Replaces the adapter's folders with the loaded items.
		adapter.setFolders(
				event.getItems());
	}
}
