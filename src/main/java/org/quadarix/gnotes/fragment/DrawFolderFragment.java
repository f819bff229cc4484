/*
 * Shows a folder tree in a RecyclerView and forwards folder choices to a DrawFolderCallback set by
 * the host. onAttach creates the FolderMenuPresenter and onActivityCreated builds the adapter.
 * Every onResume reloads the tree by asking the callback for its current NoteListRequest and
 * passing that request's identifier to the presenter. setPresenter must be called before the
 * fragment resumes, because refreshList uses the callback without a null check.
 */
package org.quadarix.gnotes.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.NoteListAdapter2;
import org.quadarix.gnotes.adapter.item.TreeNode;
import org.quadarix.gnotes.framework.model.list.NoteListIdentifier;
import org.quadarix.gnotes.framework.model.list.NoteListRequest;
import org.quadarix.gnotes.framework.folder.FolderMenuPresenter;
import org.quadarix.gnotes.framework.view.folder.NoteListCallback;

public class DrawFolderFragment extends Fragment implements NoteListCallback {
    
	private Activity activity;
	NoteListAdapter2 adapter;
	
	/**
	 * Supplied by the host through setPresenter. It receives open and remove events and provides
	 * the data source.
	 */
	private DrawFolderCallback presenter;
	FolderMenuPresenter folderPresenter;
	
	private RecyclerView recyclerView;
	
	public static DrawFolderFragment newInstance() {
		DrawFolderFragment fragment = new DrawFolderFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
    
	public void setPresenter(DrawFolderCallback listener) {
		this.presenter = listener;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Created before onActivityCreated and onResume, so it exists when refreshList first runs.
		folderPresenter = new FolderMenuPresenter(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
	        ViewGroup container, Bundle savedInstanceState) {
	    // Inflate the layout for this fragment
	    View rootView = inflater.inflate(R.layout.fragment_draw_folder_layout, container, false);
	    recyclerView = (RecyclerView) rootView.findViewById(android.R.id.list);
	    return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		adapter = new NoteListAdapter2(activity, recyclerView);
		// Stable ids let RecyclerView keep item views across setItems calls.
		adapter.setHasStableIds(true);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
		adapter.setItemClickListener(new DrawFolderItemClickListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshList();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Activity getHostActivity() {
		return super.getActivity();
	}

	@Override
	public void onIdentifierOpened(NoteListIdentifier identifier) {
		presenter.selectList(identifier);
	}

	@Override
	public void onIdentifierRemoved(NoteListIdentifier identifier) {
		// A removed identifier is forwarded to the callback's openList.
		presenter.openList(identifier);
	}

	/**
	 * Does nothing when the callback has no data source yet. Otherwise it replaces the adapter's
	 * items with the tree loaded for that source's identifier.
	 */
	public void refreshList() {
		NoteListRequest dataSource = presenter.getDataSource();
		if (dataSource != null) {
			List<TreeNode> list = folderPresenter.loadNotes(dataSource.getIdentifier());
			adapter.setItems(list);
		}
	}
}
