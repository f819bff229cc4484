/*
 * Shows a themed action dialog on a transparent window background and reports which button was
 * tapped to an optional PickerActionListener. The texts and the visibility of its controls all
 * come from the DialogOptions passed to the constructor. The constructor stores those options, and
 * onCreate reads them to fill in, show or hide the title, message, action, close and negative
 * controls. Each tap in onClick calls at most one listener method and then dismisses the dialog,
 * whether or not setListener was ever called.
 */
package org.quadarix.gnotes.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.gnotes.util.ViewUtils;
import org.quadarix.widget.IconTextView;

public class ActionDialog extends Dialog implements View.OnClickListener {

   private Context context;
   private DialogOptions params;

   PickerActionListener listener;

   ActionDialog(Context context, DialogOptions params) {
      super(context, ThemeHelper.getDefaultThemeRes());
      // A ColorDrawable with value 0 is fully transparent, so only the inflated layout's own
      // backgrounds are drawn.
      getWindow().setBackgroundDrawable(new ColorDrawable(0));
      this.context = context;
      this.params = params;
      this.setOnCancelListener(new DialogCancelListener(this));
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      setContentView(getLayoutInflater().inflate(R.layout.dialog_action_layout, null));

      setCanceledOnTouchOutside(true);
      setCancelable(true);

      ViewUtils.setBackgroundColor(findViewById(R.id.dialog_title_layout), ThemeHelper.getForegroundColor(getContext()));
      ViewUtils.setBackgroundColor(findViewById(R.id.btn_action_layout), ThemeHelper.getColorAccent(getContext()));

      TextView messageText = ((TextView) findViewById(R.id.tv_message));
      // The message view takes its text from params.positiveResId.
      messageText.setText(params.positiveResId);

      TextView titleText = (TextView) findViewById(R.id.tv_title);
      // A messageResId of 0 means no title: the title view is removed from the layout rather than
      // shown empty.
      if (params.messageResId == 0) {
         titleText.setVisibility(View.GONE);
      } else {
         titleText.setVisibility(View.VISIBLE);
         titleText.setText(params.messageResId);
      }

      // showIcon controls the whole action row. When the row is shown, its button displays
      // negativeResId and tapping it leads to onAccept.
      if (params.showIcon) {
         findViewById(R.id.btn_action_layout).setVisibility(View.VISIBLE);
         TextView actionButton = (TextView) findViewById(R.id.btn_action);
         actionButton.setText(params.negativeResId);
         actionButton.setOnClickListener(this);
      } else {
         findViewById(R.id.btn_action_layout).setVisibility(View.GONE);
      }

      IconTextView closeButton = (IconTextView) findViewById(R.id.btn_close);
      if (params.cancelable) {
         closeButton.setVisibility(View.VISIBLE);
         closeButton.setOnClickListener(this);
      } else {
         closeButton.setVisibility(View.GONE);
      }

      TextView negativeButton = (TextView) findViewById(R.id.btn_negative);
      negativeButton.setOnClickListener(this);
      if (params.showCancelButton) {
         negativeButton.setVisibility(View.VISIBLE);
         // Only a positive dontShowAgainResId replaces the layout's own label on the negative
         // button; 0 keeps the default text.
         if (params.dontShowAgainResId > 0) {
            negativeButton.setText(params.dontShowAgainResId);
         }
      } else {
         negativeButton.setVisibility(View.GONE);
      }

      ((TextView) findViewById(R.id.iv_icon)).setText(params.titleResId);
   }

   public final void setListener(PickerActionListener listener) {
      this.listener = listener;
   }

   @Override
   public void show() {
      // Showing a dialog on an activity that is finishing would attach a window to a dying
      // activity, so the call is silently dropped. A non-Activity context always shows the dialog.
      if (context instanceof Activity && ((Activity) context).isFinishing()) {
         return;
      }
      super.show();
   }

   @Override
   public void onClick(View v) {
      // Close maps to onReset, the negative button to onCancel and the action button to onAccept.
      // Any other view id is ignored, and the dialog is not dismissed.
      if (v.getId() == R.id.btn_close) {
         if (listener != null) {
            listener.onReset();
         }
         dismiss();
      } else if (v.getId() == R.id.btn_negative) {
         if (listener != null) {
            listener.onCancel();
         }
         dismiss();
      } else if (v.getId() == R.id.btn_action) {
         if (listener != null) {
            listener.onAccept();
         }
         dismiss();
      }
   }
}
