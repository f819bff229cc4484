/*
 * Lets the user choose a four-digit passcode by typing it twice into four single-character fields.
 * If a passcode is already set, ConfirmLockPassCode is started first, and any non-OK result from
 * it ends this screen. checkPasscode joins the four fields. A complete first entry posts
 * StartConfirmTask. A complete second entry is compared with the first: if they match, it is saved
 * encoded under the "lock_passcode" preference and the passcode lock is enabled; if not,
 * PasscodeMismatchTask is posted. The entry state lives in package-visible fields, so other
 * classes in the package can read and change it.
 */
package org.quadarix.gnotes.lock;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.google.analytics.tracking.android.EasyTracker;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.utils.EncodeUtils;
import org.quadarix.gnotes.utils.StringUtils;
import org.quadarix.widget.LockManager;

public class ChooseLockPassCode extends SherlockActivity {

  private ActionBar actionBar;

  TextView headerView;
  TextView footerView;
  EditText firstDigit;
  EditText secondDigit;
  EditText thirdDigit;
  EditText fourthDigit;

  Animation slideAnimation;

  LockManager lockSettings;

  /**
   * Starts true. While it is true, checkPasscode fills firstBuffer; otherwise it fills
   * confirmBuffer. Nothing in this class changes it.
   */
  boolean isFirstEntry = true;

  /**
   * Each buffer is reused: setLength(0) empties it before the four fields are appended, so
   * repeated calls never carry over old digits.
   */
  StringBuffer firstBuffer = new StringBuffer();
  StringBuffer confirmBuffer = new StringBuffer();
  String firstPasscode = "";
  String confirmPasscode = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    ((GNotesApplication) getApplicationContext()).getComponent().inject(this);
    super.onCreate(savedInstanceState);

    setContentView(R.layout.passcode);

    slideAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);

    lockSettings = new LockManager(this);
    // A passcode that already exists must be confirmed before a new one is chosen. The result
    // returns to onActivityResult under the same request code, 49152.
    if (lockSettings.isPasscodeSet()) {
      startActivityForResult(
          new Intent(this, org.quadarix.gnotes.lock.ConfirmLockPassCode.class),
          49152);
    }

    actionBar = getSupportActionBar();
    actionBar.setDisplayShowHomeEnabled(false);
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setDisplayShowCustomEnabled(true);
    final View v = View.inflate(this, R.layout.title_bar_one_btn, null);
    // Action bar visibility follows orientation: hidden in landscape, shown otherwise.
    // onConfigurationChanged applies the same rule when the orientation changes.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      actionBar.hide();
    } else {
      actionBar.show();
    }
    v.findViewById(R.id.title_bar_btn_left).setVisibility(View.GONE);
    v.findViewById(R.id.title_bar_btn_left_tint).setVisibility(View.GONE);
    ((TextView) v.findViewById(R.id.title_bar_title)).setText(R.string.lock_titlebar_choose_title);
    actionBar.setCustomView(v, new ActionBar.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));

    headerView = (TextView) findViewById(R.id.passcode_header);
    headerView.setText(R.string.passcode_first_input);

    footerView = (TextView) findViewById(R.id.passcode_footer);

    firstDigit = (EditText) findViewById(R.id.passcode_0);
    secondDigit = (EditText) findViewById(R.id.passcode_1);
    thirdDigit = (EditText) findViewById(R.id.passcode_2);
    fourthDigit = (EditText) findViewById(R.id.passcode_3);

    // Each field's watcher receives the field before it, the field itself and the field after it.
    // The first field has null as its previous field, and the fourth has null as its next field.
    firstDigit.addTextChangedListener(new ChoosePasscodeWatcher(this, null,
        firstDigit,
        secondDigit));
    secondDigit.addTextChangedListener(new ChoosePasscodeWatcher(this,
        firstDigit,
        secondDigit,
        thirdDigit));
    thirdDigit.addTextChangedListener(new ChoosePasscodeWatcher(this,
        secondDigit,
        thirdDigit,
        fourthDigit));
    fourthDigit.addTextChangedListener(new ChoosePasscodeWatcher(this,
        thirdDigit,
        fourthDigit,
        null));

    // IME_FLAG_NO_EXTRACT_UI stops the keyboard from switching to a full-screen extracted editor,
    // so the digit fields stay visible in landscape.
    firstDigit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    secondDigit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    thirdDigit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    fourthDigit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

    firstDigit.requestFocus();

  }

  @Override
  protected void onResume() {
    super.onResume();

    // The keyboard task is posted to run 100 ms after resume instead of running directly in
    // onResume.
    new Handler().postDelayed(new ShowChooseKeyboardTask(this), 100);
  }

  /**
   * Collects the four digits; a complete first entry moves on to confirmation, a complete confirmation that
   * matches the first entry is saved.
   */
  void checkPasscode() {
    if (isFirstEntry) {
      firstBuffer.setLength(0);
      firstBuffer.append(firstDigit.getText().toString().trim());
      firstBuffer.append(secondDigit.getText().toString().trim());
      firstBuffer.append(thirdDigit.getText().toString().trim());
      firstBuffer.append(fourthDigit.getText().toString().trim());
      firstPasscode = firstBuffer.toString().trim();
      // The trimmed fields can join to fewer than four characters. For example, "1", "2", "" and
      // "4" give "124", and nothing happens. Only exactly four characters lead on, and the switch
      // to confirmation is posted 50 ms later rather than run inline.
      if (firstPasscode.trim().length() == 4) {
        new Handler().postDelayed(new StartConfirmTask(this), 50);
      }
    } else {
      confirmBuffer.setLength(0);
      confirmBuffer.append(firstDigit.getText().toString().trim());
      confirmBuffer.append(secondDigit.getText().toString().trim());
      confirmBuffer.append(thirdDigit.getText().toString().trim());
      confirmBuffer.append(fourthDigit.getText().toString().trim());
      confirmPasscode = confirmBuffer.toString().trim();
      // Both entries must be non-empty and the confirmation must be exactly four characters before
      // they are compared. A partial confirmation is ignored until the last digit arrives.
      if (!StringUtils.isEmpty(firstPasscode) && !StringUtils.isEmpty(confirmPasscode)
          && confirmPasscode.trim().length() == 4) {
        if (firstPasscode.equals(confirmPasscode)) {
          // commit() writes the encoded passcode synchronously. Only after that is the lock
          // enabled and the screen finished with RESULT_OK.
          PreferenceManager.getDefaultSharedPreferences(this).edit()
              .putString("lock_passcode", EncodeUtils.encode(firstPasscode)).commit();
          lockSettings.setPasscodeEnabled(true);
          setResult(RESULT_OK);
          finish();
        } else {
          // On a mismatch nothing is saved; PasscodeMismatchTask runs 50 ms later.
          new Handler().postDelayed(new PasscodeMismatchTask(this), 50);
        }
      }
    }
  }

  /**
   * Plays the slide-in animation on the field container, empties all four fields and moves focus
   * back to the first field for a fresh entry.
   */
  void resetDigits() {
    findViewById(R.id.passcode_container).startAnimation(slideAnimation);
    firstDigit.setText("");
    secondDigit.setText("");
    thirdDigit.setText("");
    fourthDigit.setText("");
    firstDigit.requestFocus();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
    case 49152:
      // A non-OK result from confirming the existing passcode finishes this screen and reports
      // RESULT_OK to its caller. An OK result keeps the user here to choose the new passcode.
      if (resultCode != RESULT_OK) {
        setResult(RESULT_OK);
        finish();
      }
      break;
    default:
      break;
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      actionBar.hide();
    } else {
      actionBar.show();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Analytics tracking starts here and stops in onStop, matching the activity's visible
    // lifetime.
    EasyTracker.getInstance().activityStart(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    EasyTracker.getInstance().activityStop(this);
  }
}
