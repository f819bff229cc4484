/*
 * Shows the current account's tags in a list and lets the user create, rename or delete them.
 * onAttach keeps the activity and a NoteTagStore, and onActivityCreated wires up the list, the
 * adapter and the toolbar. onResume reloads the tags each time the screen comes back, so changes
 * made through the dialogs appear. The static dialog helpers build each dialog and pass the
 * fragment and tag to its callback object.
 */
package org.quadarix.gnotes.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.actionbar.FolderListBar;
import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.TagEditAdapter;
import org.quadarix.gnotes.attachment.Tag2;
import org.quadarix.gnotes.dialog.TagEditDialogBuilder;
import org.quadarix.gnotes.service.NoteTagStore;
import org.quadarix.widget.GNotesDialog;
import org.quadarix.widget.noteList.ListCollectionView;

public class TagsEditFragment extends Fragment {

  /**
   * Set in onAttach; the delete dialog inflates its layout and shows with it.
   */
  Activity activity;
  /**
   * A fresh store is made on each attach, and loadTags reads through it.
   */
  NoteTagStore tagManager;
  private TagEditAdapter adapter;
  private View rootView;
  /**
   * Created with the fragment and given to the adapter in onActivityCreated, so taps on tags go to
   * it.
   */
  private ItemClickListener<Tag2> itemListener = new TagsEditItemClickListener(this);

  /**
   * Opens an input dialog prefilled with the tag's name, with a delete button.
   */
  static void showEditTagDialog(TagsEditFragment fragment, Tag2 tag) {
    // TagRenameCallback receives both the fragment and the tag, so it knows which tag the entered
    // name applies to.
    TagEditDialogBuilder builder = new TagEditDialogBuilder();
    builder.withTitle(fragment.getString(R.string.tag_edit)).withValue(tag.getName()).withDeleteEnabled()
        .withListener(new TagRenameCallback(fragment, tag));
    // TagEditDialog is the name the dialog is registered under in the fragment manager.
    builder.build().show(fragment.getFragmentManager(), "TagEditDialog");
  }

  static void showCreateTagDialog(TagsEditFragment fragment) {
    // Unlike the edit dialog, no starting value and no delete option are set here.
    TagEditDialogBuilder builder = new TagEditDialogBuilder();
    builder.withTitle(fragment.getString(R.string.create_tag))
        .withListener(new TagCreateCallback(fragment));
    builder.build().show(fragment.getFragmentManager(), "TagCreateDialog");
  }

  static void showDeleteTagDialog(TagsEditFragment fragment, Tag2 tag) {
    View view = View.inflate(fragment.activity, R.layout.delete_confirm_dialog, null);
    // The confirm checkbox of the shared delete layout is not used for tags
    view.findViewById(R.id.delete_confirm_checkbox).setVisibility(View.GONE);
    ((TextView) view.findViewById(R.id.delete_warning)).setText(R.string.delete_tag_content);
    GNotesDialog dialog = new GNotesDialog(fragment.activity);
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(true);
    dialog.setTitle(R.string.delete_tag_title);
    dialog.setView(view);
    // Delete goes to TagDeleteListener, which also receives the dialog; cancel has no listener, so
    // it only closes the dialog.
    dialog.setPositiveButton(R.string.delete, new TagDeleteListener(fragment, tag, dialog));
    dialog.setNegativeButton(android.R.string.cancel, null);
    dialog.show();
  }

  public static TagsEditFragment newInstance() {
    return new TagsEditFragment();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // activity is read here, so it stays null until the fragment attaches.
    this.activity = getActivity();
    this.tagManager = new NoteTagStore();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_tags_edit_layout, container, false);
    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    ListCollectionView collectionView = (ListCollectionView) rootView.findViewById(R.id.list_view);
    collectionView.setEmptyView(rootView.findViewById(R.id.empty_view));

    // Stable ids let the list match rows by id across setItems calls.
    adapter = new TagEditAdapter(activity);
    adapter.setItemClickListener(itemListener);
    adapter.setHasStableIds(true);
    collectionView.setAdapter(adapter);

    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
    collectionView.setLayoutManager(layoutManager);
    collectionView.setHasFixedSize(true);

    FolderListBar tagsEditBar = new FolderListBar(activity,
                                                  (Toolbar) rootView.findViewById(R.id.toolbar));
    tagsEditBar.setTitleRes(R.string.manager_tags);
    tagsEditBar.setAddFolderIcon();
    tagsEditBar.setAddFolderListener(new TagsEditAddListener(this));
    tagsEditBar.setNavigationListener(new TagsEditBackListener(this));
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloading on every resume picks up tags that changed while the screen was away.
    loadTags();
  }

  final void loadTags() {
    // Tags are read for whichever account the application currently reports, and the list is
    // replaced with them.
    List<Tag2> tags = tagManager.getTags(GNotesApplication.getInstance().getAccountId());
    adapter.setItems(tags);
  }
}
