/*
 * Guides the user through drawing an unlock pattern and then drawing it again, driven by the
 * LockStage held in stage. updateStage is the one place that turns a stage into header and footer
 * text, footer button labels and enabled state, pattern input on or off, and what the pattern view
 * shows. The footer buttons and the Back and Menu keys move between stages through updateStage;
 * patternListener is built with this activity. Confirming saves chosenPattern through LockManager
 * and enables the pattern lock. An existing pattern must first be confirmed in ConfirmLockPattern,
 * and the stage and chosen pattern are kept across recreation through the saved instance state.
 */
package org.quadarix.gnotes.lock;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.widget.LockPatternView.DisplayMode;
import org.quadarix.widget.LinearLayoutWithDefaultTouchRecepient;
import org.quadarix.widget.LockManager;
import org.quadarix.widget.LockPatternView;
import org.quadarix.widget.LockPatternView.OnPatternListener;
import org.quadarix.widget.LockPatternView.Cell;

public class ChooseLockPattern extends SherlockActivity implements View.OnClickListener {

  // how long we wait to clear a wrong pattern
  private static final int WRONG_PATTERN_CLEAR_TIMEOUT_MS = 2000;

  private ActionBar actionBar;

  protected TextView headerView;
  protected LockPatternView lockPatternView;
  protected TextView footerView;
  TextView leftFooterButton;
  TextView rightFooterButton;
  protected LockManager lockSettings;

  /**
   * Null until a pattern is chosen. Retry sets it back to null, and onSaveInstanceState stores it
   * only when it is non-null.
   */
  protected List<Cell> chosenPattern = null;

  /**
   * A fixed, unmodifiable four-cell path that the help screen plays in Animate mode.
   */
  private final List<Cell> demoPattern = Collections
      .unmodifiableList(new ArrayList<Cell>(Arrays.asList(Cell.of(0, 0),
          Cell.of(0, 1),
          Cell.of(1, 1),
          Cell.of(2, 1))));

  protected OnPatternListener patternListener = new ChoosePatternListener(this);

  /**
   * The current stage. onSaveInstanceState saves it by ordinal, so reordering the LockStage
   * constants changes which stage a saved state restores to.
   */
  LockStage stage = LockStage.Introduction;

  /**
   * A single shared instance, so that scheduleClearPattern can cancel a pending clear before
   * posting a new one.
   */
  Runnable clearPatternTask = new ClearPatternTask(this);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    ((GNotesApplication) getApplicationContext()).getComponent().inject(this);
    super.onCreate(savedInstanceState);

    lockSettings = new LockManager(this);

    actionBar = getSupportActionBar();
    actionBar.setDisplayShowHomeEnabled(false);
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setDisplayShowCustomEnabled(true);
    final View v = View.inflate(this, R.layout.title_bar_one_btn, null);
    v.findViewById(R.id.title_bar_btn_left).setVisibility(View.GONE);
    v.findViewById(R.id.title_bar_btn_left_tint).setVisibility(View.GONE);
    ((TextView) v.findViewById(R.id.title_bar_title)).setText(R.string.lock_titlebar_choose_title);
    actionBar.setCustomView(v, new ActionBar.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));

    setContentView(R.layout.choose_lock_pattern);

    headerView = (TextView) findViewById(R.id.headerText);
    lockPatternView = (LockPatternView) findViewById(R.id.lockPattern);
    lockPatternView.setOnPatternListener(patternListener);
    lockPatternView.setTactileFeedbackEnabled(lockSettings.isTactileFeedbackEnabled());

    footerView = (TextView) findViewById(R.id.footerText);
    leftFooterButton = (TextView) findViewById(R.id.footerLeftButton);
    rightFooterButton = (TextView) findViewById(R.id.footerRightButton);
    leftFooterButton.setOnClickListener(this);
    rightFooterButton.setOnClickListener(this);

    final LinearLayoutWithDefaultTouchRecepient topLayout = (LinearLayoutWithDefaultTouchRecepient) findViewById(R.id.topLayout);
    topLayout.setDefaultTouchRecepient(lockPatternView);

    // On a fresh start, the screen begins at Introduction and, if a pattern already exists, asks
    // for it to be confirmed under request code 55. On recreation, the chosen pattern and stage
    // are restored instead.
    if (savedInstanceState == null) {
      updateStage(LockStage.Introduction);
      if (lockSettings.isPatternSet()) {
        startActivityForResult(
            new Intent(this, org.quadarix.gnotes.lock.ConfirmLockPattern.class),
            55);
      }
    } else {
      final String patternString = savedInstanceState.getString("chosenPattern");
      if (patternString != null) {
        chosenPattern = LockManager.stringToPattern(patternString);
      }

      // The saved int indexes LockStage.values(), and getInt returns 0 when the key is missing. An
      // index outside the array throws ArrayIndexOutOfBoundsException.
      updateStage(LockStage.values()[savedInstanceState.getInt("uiStage")]);
    }
  }

  @Override
  public void onClick(final View v) {
    // Retry discards the chosen pattern and returns to Introduction. Cancel finishes with
    // RESULT_FIRST_USER. Any other left action is treated as an impossible state and throws.
    if (v == leftFooterButton) {
      if (stage.leftButtonAction == FooterLeftAction.Retry) {
        chosenPattern = null;
        lockPatternView.clearPattern();
        updateStage(LockStage.Introduction);
      } else if (stage.leftButtonAction == FooterLeftAction.Cancel) {
        setResult(RESULT_FIRST_USER);
        finish();
      } else {
        throw new IllegalStateException(
            "left footer button pressed, but stage of " + stage + " doesn't make sense");
      }
    } else if (v == rightFooterButton) {
      // Each right action is accepted in exactly one stage: Continue only in FirstChoiceValid,
      // Confirm only in ChoiceConfirmed, and Ok only in HelpScreen. A mismatch throws
      // IllegalStateException, and any other action does nothing.
      if (stage.rightButtonAction == FooterRightAction.Continue) {
        if (stage != LockStage.FirstChoiceValid) {
          throw new IllegalStateException(
              "expected ui stage " + LockStage.FirstChoiceValid + " when button is "
                  + FooterRightAction.Continue);
        }
        updateStage(LockStage.NeedToConfirm);
      } else if (stage.rightButtonAction == FooterRightAction.Confirm) {
        if (stage != LockStage.ChoiceConfirmed) {
          throw new IllegalStateException(
              "expected ui stage " + LockStage.ChoiceConfirmed + " when button is "
                  + FooterRightAction.Confirm);
        }
        // Read before the pattern is saved and enabled, so it reflects the state before this
        // choice. Only when no lock was enabled before is the passcode cleared and the passcode
        // lock disabled.
        final boolean lockWasDisabled = !lockSettings.isLockEnabled();
        lockSettings.savePattern(chosenPattern);
        lockSettings.setPatternEnabled(true);
        if (lockWasDisabled) {
          lockSettings.clearPasscode();
          lockSettings.disablePasscodeLock();
        }

        // Both Confirm and Cancel finish with RESULT_FIRST_USER.
        setResult(RESULT_FIRST_USER);
        finish();
      } else if (stage.rightButtonAction == FooterRightAction.Ok) {
        if (stage != LockStage.HelpScreen) {
          throw new IllegalStateException(
              "Help screen is only mode with ok button, but " + "stage is " + stage);
        }
        lockPatternView.clearPattern();
        lockPatternView.setDisplayMode(DisplayMode.Correct);
        updateStage(LockStage.Introduction);
      }
    }
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    boolean handled = true;
    // Back on the help screen returns to Introduction instead of leaving, but only on the first
    // press (repeat count 0). Menu on Introduction opens help. Every other key goes to the default
    // handling.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && stage == LockStage.HelpScreen) {
      updateStage(LockStage.Introduction);
    } else if (keyCode == KeyEvent.KEYCODE_MENU && stage == LockStage.Introduction) {
      updateStage(LockStage.HelpScreen);
    } else {
      handled = super.onKeyDown(keyCode, event);
    }
    return handled;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
    case 55:
      // A non-OK result from confirming the existing pattern finishes this screen with
      // RESULT_FIRST_USER. In both cases the stage is then reset to Introduction.
      if (resultCode != RESULT_OK) {
        setResult(RESULT_FIRST_USER);
        finish();
      }
      updateStage(LockStage.Introduction);
      break;
    default:
      break;
    }
  }

  @Override
  protected void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    // The stage is saved by ordinal and the pattern in LockManager's string form, matching how
    // onCreate restores them.
    outState.putInt("uiStage", stage.ordinal());
    if (chosenPattern != null) {
      outState.putString(
          "chosenPattern",
          LockManager.patternToString(chosenPattern));
    }
  }

  /**
   * Updates the messages, buttons and pattern view appropriate to the given stage.
   */
  protected final void updateStage(final LockStage stage) {
    this.stage = stage;

    // header text, footer text, visibility and
    // enabled state all known from the stage
    if (stage == LockStage.ChoiceTooShort) {
      headerView.setText(getResources().getString(stage.headerMessage, 4));
    } else {
      headerView.setText(stage.headerMessage);
    }
    // A footer message of -1 marks a stage with no footer text.
    if (stage.footerMessage == -1) {
      // clear footer
      footerView.setText("");
    } else {
      footerView.setText(stage.footerMessage);
    }

    // The left button can be hidden by a Gone action. The right button always stays visible; only
    // its label and enabled flag change.
    if (stage.leftButtonAction == FooterLeftAction.Gone) {
      leftFooterButton.setVisibility(View.GONE);
    } else {
      leftFooterButton.setVisibility(View.VISIBLE);
      leftFooterButton.setText(stage.leftButtonAction.label);
      leftFooterButton.setEnabled(stage.leftButtonAction.enabled);
    }
    rightFooterButton.setText(stage.rightButtonAction.label);
    rightFooterButton.setEnabled(stage.rightButtonAction.enabled);

    if (stage.inputEnabled) {
      lockPatternView.enableInput();
    } else {
      lockPatternView.disableInput();
    }
    // Every stage starts in Correct display mode. The switch below may then change it to Wrong or
    // start the help animation.
    lockPatternView.setDisplayMode(DisplayMode.Correct);

    switch (this.stage) {
    case Introduction:
      lockPatternView.clearPattern();
      break;
    case HelpScreen:
      lockPatternView.setPattern(DisplayMode.Animate, demoPattern);
      break;
    // A wrong attempt is shown in Wrong mode and cleared after WRONG_PATTERN_CLEAR_TIMEOUT_MS,
    // which is 2000 ms.
    case ChoiceTooShort:
      lockPatternView.setDisplayMode(DisplayMode.Wrong);
      scheduleClearPattern();
      break;
    case NeedToConfirm:
      lockPatternView.clearPattern();
      break;
    case ConfirmWrong:
      lockPatternView.setDisplayMode(DisplayMode.Wrong);
      scheduleClearPattern();
      break;
    // Valid choices leave the drawn pattern on screen, unchanged.
    case ChoiceConfirmed:
      break;
    case FirstChoiceValid:
      break;
    }
  }

  /**
   * Removing any pending clear first means a repeated wrong attempt restarts the 2000 ms wait
   * instead of adding a second clear.
   */
  private void scheduleClearPattern() {
    lockPatternView.removeCallbacks(clearPatternTask);
    lockPatternView.postDelayed(clearPatternTask, WRONG_PATTERN_CLEAR_TIMEOUT_MS);
  }

  @Override
  protected void onStart() {
    super.onStart();
    EasyTracker.getInstance().activityStart(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    EasyTracker.getInstance().activityStop(this);
  }
}
