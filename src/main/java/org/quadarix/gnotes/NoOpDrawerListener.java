/*
 * Implements every drawer callback as an empty method, so with this listener registered, sliding,
 * opening, closing and state changes of the drawer trigger no reaction from the notes list screen.
 */
package org.quadarix.gnotes;

import android.view.View;

import org.quadarix.widget.draw.GNotesDrawerLayout;

final class NoOpDrawerListener implements GNotesDrawerLayout.DrawerListener {
    final NotesListActivity activity;

    NoOpDrawerListener(NotesListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView, int newState) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
