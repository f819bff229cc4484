/*
 * Handles a tap on the toolbar's navigation icon by finishing the activity that the search bar was
 * built in.
 */
package org.quadarix.gnotes.actionbar;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

final class NavigationClickListener implements View.OnClickListener {

  final SearchBar outer;

  final AppCompatActivity activity;

  NavigationClickListener(SearchBar outer, AppCompatActivity activity) {
    this.outer = outer;
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.finish();
  }

}
