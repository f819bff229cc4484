/*
 * Dialog fragment that draws a lock pattern grid and moves it through PatternStage values to set
 * up, change or unlock a pattern. newInstance stores the action type and the cancelable flag in
 * arguments, and onCreate reads them back. onCreateDialog builds the view and shows the first
 * stage. After that, the pattern listener and delayed tasks call showStage to move between stages.
 * showStage sets the header, enables or disables input, and either clears the grid or posts the
 * next step one second later. A lockout runs on a countdown timer, which is cancelled on dismiss,
 * and a PatternCallback set by show or setCallback is told when the dialog goes away.
 */
package org.quadarix.gnotes.dialog.lock;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.dialog.fingerprint.FingerprintHelper;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.gnotes.prefs.AppPreferences;
import org.quadarix.widget.LinearLayoutWithDefaultTouchRecepient;
import org.quadarix.widget.LockPatternUtils;
import org.quadarix.widget.LockPatternView;
import org.quadarix.widget.LockPatternView.Cell;
import org.quadarix.widget.LockPatternView.DisplayMode;

/**
 * If you want to catch the result, call show directly. If want to just show the dialog, call
 * newInstance to get the dialog and call show by yourself.
 */
public final class LockPatternDialog extends DialogFragment {
  /**
   * Four fixed cells, (0,0), (0,1), (1,1) and (2,1). They are played with DisplayMode.Animate when
   * the HelpScreen stage is shown, and the list is unmodifiable so it cannot change between
   * showings.
   */
  private final List<Cell> helpPattern;
  LockPatternUtils lockUtils;
  /**
   * Starts at Introduction. onCreateDialog replaces it right away through showStage, so it only
   * matters before the view exists.
   */
  PatternStage stage = PatternStage.Introduction;
  int failedAttempts;
  Activity activity;
  List<Cell> pattern = new ArrayList<>();

  CountDownTimer lockoutTimer;
  FingerprintHelper fingerprintHelper;
  private String customMessage;
  LockPatternView patternView;
  PatternActionType actionType;

  PatternCallback callback;

  /**
   * Counts ConfirmWrong stages in a row. showStage raises it on the first two and resets it on the
   * third.
   */
  private int wrongCount = 0;
  TextView headerText;
  private View footerText;
  private boolean cancelable = true;
  private Handler handler = new Handler();

  /**
   * These delayed tasks are built once per instance and are re-posted with removeCallbacks first,
   * so each has at most one pending copy.
   */
  private Runnable autoUnlockRunnable;
  private Runnable choiceConfirmedRunnable;
  private Runnable firstChoiceRunnable;
  private Runnable confirmWrongRunnable;
  private LockPatternView.OnPatternListener patternListener;
  Runnable clearRunnable;

  /**
   * Every task and the listener hold this dialog, so they work on whichever view is current.
   */
  public LockPatternDialog() {
    Cell[] CELLS = new Cell[] { Cell.of(0, 0), Cell.of(0, 1), Cell.of(1, 1), Cell.of(2, 1), };
    List<Cell> pattern = new ArrayList<Cell>(9);
    Collections.addAll(pattern, CELLS);
    helpPattern = Collections.unmodifiableList(pattern);

    autoUnlockRunnable = new ShowKeyboardTask(this);

    choiceConfirmedRunnable = new SavePatternTask(this);
    firstChoiceRunnable = new ShowConfirmStageTask(this);
    confirmWrongRunnable = new RedrawPatternTask(this);
    patternListener = new PatternEventListener(this);
    clearRunnable = new ClearPatternTask(this);
  }

  // locks the input until the given elapsed-realtime deadline
  void startLockout(long deadline) {
    // Switch the stage first so input is disabled and the grid is cleared before the timer starts.
    showStage(PatternStage.LockedOut);
    long elapsedRealtime = SystemClock.elapsedRealtime();
    // Remaining time is the deadline minus now, both on the elapsed-realtime clock. For example, a
    // deadline of 130000 ms taken at 100000 ms gives a 30000 ms countdown.
    lockoutTimer = new PatternLockoutTimer(this, deadline - elapsedRealtime).start();
  }

  // the lockout is over: wrong attempts count from zero again
  void onLockoutEnd() {
    failedAttempts = 0;
  }

  /**
   * The callback is set on the instance and not stored in arguments, while the instance itself is
   * kept across recreation by setRetainInstance.
   */
  public static void show(final PatternActionType type, final PatternCallback callback,
      final FragmentManager fm) {
    LockPatternDialog dialog = newInstance(type, true);
    dialog.callback = callback;
    dialog.show(fm, "LockPatternSetDialog");
  }

  /**
   * onCreate requires these two arguments. A dialog built with the bare constructor has no
   * arguments bundle and fails there.
   */
  public static LockPatternDialog newInstance(final PatternActionType type,
      final boolean cancelable) {
    LockPatternDialog dialog = new LockPatternDialog();
    Bundle arguments = new Bundle();
    arguments.putString("action_type", type.name());
    arguments.putBoolean("key_cancelable", cancelable);
    dialog.setArguments(arguments);
    return dialog;
  }

  public final void setCustomMessage(String message) {
    customMessage = message;
  }

  public final void setCallback(PatternCallback callback) {
    this.callback = callback;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // The activity is taken before super.onCreate, because lockUtils below needs it.
    activity = getActivity();
    super.onCreate(savedInstanceState);
    // The fragment instance survives configuration changes, so the fields set here and the
    // callback carry over.
    setRetainInstance(true);
    lockUtils = new LockPatternUtils(activity);

    // valueOf throws if the stored name is not a PatternActionType constant.
    actionType = PatternActionType.valueOf(getArguments().getString("action_type"));
    cancelable = getArguments().getBoolean("key_cancelable");

    // fingerprint enabled
    fingerprintHelper = FingerprintHelper.create(getFragmentManager(), new PatternDialogStateListener(this));
    // The auto task is queued only to unlock, with fingerprint turned on in preferences, an
    // enrolled fingerprint and detected hardware. Removing it first keeps a repeated onCreate from
    // queuing it twice, and it runs 300 ms later.
    if (actionType == PatternActionType.UNLOCK && AppPreferences.getInstance()
        .isFingerPrintEnable()) {
      if (fingerprintHelper.hasEnrolledFingerprints() && fingerprintHelper.isHardwareDetected()) {
        handler.removeCallbacks(autoUnlockRunnable);
        handler.postDelayed(autoUnlockRunnable, 300);
      }
    }
  }

  @Override
  public final void onPause() {
    super.onPause();
    // Stops the 300 ms task from running while the fragment is paused.
    handler.removeCallbacks(autoUnlockRunnable);
  }

  @Override
  public final void onDestroyView() {
    // For a retained fragment, the dialog's dismiss message is cleared so that tearing the view
    // down, for example on rotation, does not dismiss the fragment.
    if (getDialog() != null && getRetainInstance()) {
      getDialog().setDismissMessage(null);
    }
    super.onDestroyView();
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    if (patternView != null) {
      patternView.setOnPatternListener(null);
    }
  }

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {

    activity = getActivity();
    AppCompatDialog dialog = new AppCompatDialog(activity, ThemeHelper.getSecondaryThemeRes());
    View view = activity.getLayoutInflater().inflate(
        R.layout.dialog_layout_pattern, null);
    headerText = (TextView) view.findViewById(R.id.head);

    footerText = view.findViewById(R.id.footerText);
    patternView = (LockPatternView) view.findViewById(R.id.lockPatternView);
    // All pattern events go to the single listener built in the constructor. onDestroy detaches it
    // again.
    patternView.setOnPatternListener(patternListener);
    patternView.setTactileFeedbackEnabled(lockUtils.isTactileFeedbackEnabled());
    LinearLayoutWithDefaultTouchRecepient topLayout =
        (LinearLayoutWithDefaultTouchRecepient) view.findViewById(R.id.topLayout);
    // Touches anywhere in the top layout are passed to the pattern grid.
    topLayout.setDefaultTouchRecepient(patternView);

    // init toolbar
    Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
    toolbar.setNavigationOnClickListener(new PatternCancelClickListener(this));

    // INVISIBLE hides the close button but keeps the toolbar's space in the layout.
    if (!cancelable) {
      toolbar.setVisibility(View.INVISIBLE);
    }
    // The forgot-password footer only appears when unlocking.
    footerText.setVisibility(actionType == PatternActionType.UNLOCK ? View.VISIBLE :
        View.GONE);
    footerText.setOnClickListener(new PatternForgotClickListener(this));

    dialog.setContentView(view);
    // Only SETUP starts with Introduction. CHANGE and UNLOCK both start by asking for the current
    // pattern.
    if (actionType == PatternActionType.CHANGE) {
      showStage(PatternStage.NeedToUnlock);
    } else {
      if (actionType == PatternActionType.SETUP) {
        showStage(PatternStage.Introduction);
      } else {
        showStage(PatternStage.NeedToUnlock);
      }
    }
    DialogInterface.OnKeyListener backKeyListener = new PatternBackKeyListener(this);
    dialog.setOnKeyListener(backKeyListener);
    return dialog;
  }

  @Override
  public final void onDismiss(final DialogInterface dialog) {
    super.onDismiss(dialog);
    // Without this, a running lockout would keep ticking into a dismissed dialog.
    if (lockoutTimer != null) {
      lockoutTimer.cancel();
    }
    // Called on each dismissal when a callback is set, whatever the outcome was.
    if (callback != null) {
      callback.onDismissed();
    }
  }

  void showStage(final PatternStage stage) {
    this.stage = stage;
    // NeedToUnlock shows the custom message when one is set and its own resource otherwise.
    if (stage == PatternStage.NeedToUnlock) {
      if (!TextUtils.isEmpty(customMessage)) {
        headerText.setText(customMessage);
      } else {
        headerText.setText(stage.messageResId);
      }
    } else {
      if (stage == PatternStage.ChoiceTooShort) {
        // ChoiceTooShort's message is formatted with the number 4 as its argument.
        headerText.setText(getResources().getString(stage.messageResId, 4));
      } else {
        // The header is blanked for these stages. The ConfirmWrong case reads wrongCount before
        // the switch below changes it, so it is the third wrong confirmation in a row that blanks
        // the header.
        if (stage == PatternStage.FirstChoiceValid
            || stage == PatternStage.ChoiceConfirmed
            || (stage == PatternStage.ConfirmWrong && wrongCount == 2)) {
          headerText.setText("");
        } else {
          headerText.setText(stage.messageResId);
        }
      }
    }

    if (stage.inputEnabled) {
      patternView.enableInput();
    } else {
      patternView.disableInput();
    }
    // Every stage starts in Correct mode. The Wrong cases below override it afterwards.
    patternView.setDisplayMode(DisplayMode.Correct);

    switch (this.stage) {
      case LockedOut:
        patternView.clearPattern();
        break;
      case Introduction:
        patternView.clearPattern();
        break;
      case ResetIntro:
        patternView.clearPattern();
        break;
      case RedrawPattern:
        patternView.clearPattern();
        break;
      case HelpScreen:
        patternView.setPattern(DisplayMode.Animate, helpPattern);
        break;
      case ChoiceTooShort:
        patternView.setDisplayMode(DisplayMode.Wrong);
        scheduleClear();
        break;
      case FirstChoiceValid:
        // The next stage runs one second later, which leaves the valid first choice on screen for
        // that long.
        patternView.removeCallbacks(firstChoiceRunnable);
        patternView.postDelayed(firstChoiceRunnable, 1000);
        break;
      case NeedToConfirm:
        patternView.clearPattern();
        break;
      case ConfirmWrong:
        patternView.setDisplayMode(DisplayMode.Wrong);
        // Trace from wrongCount 0: the first two wrong confirmations show the message, clear the
        // grid after a second, and count up to 1 and then 2. The third resets the count to 0 and
        // posts confirmWrongRunnable after a second instead.
        if (wrongCount < 2) {
          scheduleClear();
          wrongCount++;
        } else {
          wrongCount = 0;
          patternView.removeCallbacks(confirmWrongRunnable);
          patternView.postDelayed(confirmWrongRunnable, 1000);
        }
        break;
      case ChoiceConfirmed:
        patternView.removeCallbacks(choiceConfirmedRunnable);
        patternView.postDelayed(choiceConfirmedRunnable, 1000);
        break;
      case NeedToUnlockWrong:
        patternView.setDisplayMode(DisplayMode.Wrong);
        break;
      default:
        break;
    }
  }

  /**
   * Restarts the one-second clear, so calling this again before it fires pushes the clear back.
   */
  final void scheduleClear() {
    patternView.removeCallbacks(clearRunnable);
    patternView.postDelayed(clearRunnable, 1000);
  }
}
