/*
 * Runnable that shows the note list's add-menu button by calling showMenuButton(true).
 */
package org.quadarix.gnotes.fragment;

final class NoteListShowMenuRunnable implements Runnable {

  final NoteListFragment fragment;

  NoteListShowMenuRunnable(NoteListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    fragment.addMenu.showMenuButton(true);
  }
}
