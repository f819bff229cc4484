/*
 * Asks for the stored four-digit passcode before letting the user through. Intent extras set the
 * header text, whether Back sends the user to the home screen (lock_application_key), and which
 * folder to unlock. Each digit field has a ConfirmPasscodeWatcher that knows its neighbouring
 * fields. checkPasscode joins the four fields and, at exactly four characters, posts
 * VerifyPasscodeTask with the result. verifyPasscode compares it with the stored "lock_passcode"
 * value. A match unlocks through the application's lock state, hides the keyboard and returns
 * RESULT_OK; a miss clears the fields and shows an error. A forgotten-passcode link appears only
 * when a security question is set.
 */
package org.quadarix.gnotes.lock;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.google.analytics.tracking.android.EasyTracker;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;

public class ConfirmLockPassCode extends SherlockActivity {

  private ActionBar actionBar;

  TextView footerView;
  EditText firstDigit;
  EditText secondDigit;
  EditText thirdDigit;
  EditText fourthDigit;

  private CharSequence headText;

  private TextView forgetSecurityView;
  boolean lockApplication = false;

  /**
   * Set from the "unlock_folder_id" extra, with LockConstants.NO_UNLOCK_FOLDER as the default. It
   * stays null when getIntent() returns null, and verifyPasscode passes it unchanged to unlock.
   */
  Long unlockFolderId;

  private GNotesApplication application;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    ((GNotesApplication) getApplicationContext()).getComponent().inject(this);
    super.onCreate(savedInstanceState);

    setContentView(R.layout.passcode);

    application = (GNotesApplication) getApplication();

    // Get the information if available

    Intent intent = getIntent();
    if (intent != null) {
      headText = intent.getCharSequenceExtra("passcode_head_text");
      lockApplication = intent.getBooleanExtra("lock_application_key", false);
      unlockFolderId = intent.getLongExtra("unlock_folder_id",
          LockConstants.NO_UNLOCK_FOLDER);
    }

    actionBar = getSupportActionBar();
    actionBar.setDisplayShowHomeEnabled(false);
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setDisplayShowCustomEnabled(true);
    final View v = View.inflate(this, R.layout.title_bar_one_btn, null);
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      actionBar.hide();
    } else {
      actionBar.show();
    }
    // Unlike on the choose screen, the left title button stays visible here and its clicks go to
    // BackToHomeListener.
    v.findViewById(R.id.title_bar_btn_left).setOnClickListener(new BackToHomeListener(this));
    ((TextView) v.findViewById(R.id.title_bar_title)).setText(R.string.lock_titlebar_confirm_title);
    actionBar.setCustomView(v, new ActionBar.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));

    // Falls back to the default prompt when the caller supplies no head text.
    if (headText == null) {
      headText = getString(R.string.passcode_input);
    }

    final TextView headerView = (TextView) findViewById(R.id.passcode_header);
    headerView.setText(headText);

    footerView = (TextView) findViewById(R.id.passcode_footer);

    firstDigit = (EditText) findViewById(R.id.passcode_0);
    secondDigit = (EditText) findViewById(R.id.passcode_1);
    thirdDigit = (EditText) findViewById(R.id.passcode_2);
    fourthDigit = (EditText) findViewById(R.id.passcode_3);

    firstDigit.addTextChangedListener(new ConfirmPasscodeWatcher(this,
        null,
        firstDigit,
        secondDigit));
    secondDigit.addTextChangedListener(new ConfirmPasscodeWatcher(this,
        firstDigit,
        secondDigit,
        thirdDigit));
    thirdDigit.addTextChangedListener(new ConfirmPasscodeWatcher(this,
        secondDigit,
        thirdDigit,
        fourthDigit));
    fourthDigit.addTextChangedListener(new ConfirmPasscodeWatcher(this,
        thirdDigit,
        fourthDigit,
        null));

    firstDigit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    secondDigit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    thirdDigit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    fourthDigit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

    firstDigit.requestFocus();

    forgetSecurityView = (TextView) findViewById(R.id.forget_security);
    // The forgotten-passcode link is shown and wired to ForgotPasscodeListener only when the
    // application's security info has a security question; otherwise it is removed from the
    // layout.
    if (application.getSecurityInfo().hasSecurityQuestion()) {
      forgetSecurityView.setVisibility(View.VISIBLE);
      forgetSecurityView.setOnClickListener(new ForgotPasscodeListener(this));
    } else {
      forgetSecurityView.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The keyboard task is posted to run 100 ms after resume rather than directly.
    new Handler().postDelayed(new ShowConfirmKeyboardTask(this), 100);
  }

  /**
   * Once all four digits are entered, schedules their verification.
   */
  void checkPasscode() {
    String passcode = new StringBuffer().append(firstDigit.getText().toString().trim())
        .append(secondDigit.getText().toString().trim()).append(thirdDigit.getText().toString().trim())
        .append(fourthDigit.getText().toString().trim()).toString().trim();
    // Fewer than four trimmed characters does nothing; for example, "1", "2", "" and "" give "12".
    // Verification is posted 50 ms later rather than run inline.
    if (passcode.trim().length() == 4) {
      new Handler().postDelayed(new VerifyPasscodeTask(this, passcode), 50);
    }
  }

  void verifyPasscode(String passcode) {
    // The entered text is compared exactly as typed with the string stored under "lock_passcode".
    if (passcode.equals(PreferenceManager.getDefaultSharedPreferences(this).getString("lock_passcode", ""))) {
      ((GNotesApplication) getApplication()).getLockState().unlock(unlockFolderId);
      InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(fourthDigit.getWindowToken(), 0);
      setResult(RESULT_OK);
      finish();
    } else {
      // On a miss, all four fields are emptied and focus returns to the first field, so the next
      // attempt starts over; the footer shows the error message.
      firstDigit.setText("");
      secondDigit.setText("");
      thirdDigit.setText("");
      fourthDigit.setText("");
      firstDigit.requestFocus();
      footerView.setText(R.string.passcode_input_wrong);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
    case 1:
      // A RESULT_OK under request code 1 is passed straight through to this screen's caller. Any
      // other result keeps the user here.
      if (resultCode == RESULT_OK) {
        setResult(RESULT_OK);
        finish();
      }
      break;
    default:
      break;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled = true;
    // With lock_application_key set, Back goes to the home screen instead of the default handling,
    // and this activity is not finished.
    if (keyCode == KeyEvent.KEYCODE_BACK && lockApplication) {
      goHome();
    } else {
      handled = super.onKeyDown(keyCode, event);
    }
    return handled;
  }

  /**
   * Hides the keyboard, sets RESULT_CANCELED and launches the home screen without finishing. The
   * result is delivered only when this activity later finishes.
   */
  final void goHome() {
    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(firstDigit.getWindowToken(), 0);

    setResult(RESULT_CANCELED);

    Intent i = new Intent(Intent.ACTION_MAIN);
    i.addCategory(Intent.CATEGORY_HOME);
    startActivity(i);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // The action bar is hidden in landscape and shown otherwise, the same rule onCreate applies at
    // start.
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      actionBar.hide();
    } else {
      actionBar.show();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Analytics tracking starts here and stops in onStop, matching the visible lifetime.
    EasyTracker.getInstance().activityStart(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    EasyTracker.getInstance().activityStop(this);
  }
}
