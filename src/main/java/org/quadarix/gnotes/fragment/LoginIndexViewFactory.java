/*
 * Builds each child the ViewSwitcher asks for as a centered 16sp TextView in the theme's secondary
 * inverse text color, so every switched text looks alike.
 */
package org.quadarix.gnotes.fragment;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.quadarix.gnotes.util.ThemeHelper;

final class LoginIndexViewFactory implements ViewSwitcher.ViewFactory {
  final LoginIndexFragment fragment;

  LoginIndexViewFactory(LoginIndexFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final View makeView() {
    TextView textView = new TextView(fragment.activity);
    textView.setGravity(Gravity.CENTER);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
    textView.setTextColor(ThemeHelper.getTextColorSecondaryInverse(fragment.activity));
    return textView;
  }
}
