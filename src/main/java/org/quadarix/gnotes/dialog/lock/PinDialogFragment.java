/*
 * Runs a four-field PIN dialog that a PasscodePresenter drives for unlocking, first-time setup and
 * changing the PIN. onCreateDialog builds the views and passes the mode to the presenter; through
 * PasscodeHost the presenter reads the digits with getPasscode and sends back states with
 * setState, which set the header, clear the fields or finish. In UNLOCK mode with fingerprint
 * enabled, a fingerprint attempt is posted after a delay and the keyboard stays closed. Results
 * reach the callback as onAccepted on success, onReset on cancel and onDismissed on every
 * dismissal.
 */
package org.quadarix.gnotes.dialog.lock;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.dialog.fingerprint.FingerprintHelper;
import org.quadarix.gnotes.prefs.AppPreferences;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.gnotes.util.ViewUtils;

public final class PinDialogFragment extends DialogFragment implements PasscodeHost {

    /**
     * Set in onCreate and again in onCreateDialog; the forgot listener opens its dialog on this
     * activity's fragment manager, and getHostActivity returns it.
     */
    Activity activity;
    PasscodePresenter presenter;
    /**
     * Created in onCreate with a PinDialogStateListener for results; PinRetryTask calls
     * authenticate on it.
     */
    FingerprintHelper lockoutController;
    /**
     * Animation used on the pin code.
     */
    private Animation inAnimation;
    /**
     * View container for pin code.
     */
    private View passcodeContainer;
    /**
     * The header view that can switch states.
     */
    private TextView headerView;
    /**
     * Custom unlock prompt from setHeaderText, read only when unlock_input is applied; when empty,
     * the default string is used.
     */
    private String headerText;
    /**
     * Error message that is used on state.
     * ex: Wrong pin
     */
    TextView errorView;
    private PinActionType actionType;
    /**
     * Package-private so PinDialogStateListener can reopen the keyboard on the first digit.
     */
    TextInputLayout pinField0;
    private TextInputLayout pinField1;
    private TextInputLayout pinField2;
    private TextInputLayout pinField3;
    /**
     * Bound to the thread that creates the fragment, and here only posts and cancels delayedTask.
     */
    private Handler handler = new Handler();
    private Runnable delayedTask = new PinRetryTask(this);

    /**
     * Receives onAccepted, onReset and onDismissed; every use is null-checked, so the dialog also
     * runs without one.
     */
    PatternCallback callback;

    /**
     * Always builds a cancelable dialog and adds it under the tag LockPinDialog.
     */
    public static void showDialog(PinActionType type,
                                  PatternCallback callback,
                                  FragmentManager manager) {
        PinDialogFragment fragment = newInstance(type, true);
        fragment.setCallback(callback);
        fragment.show(manager, "LockPinDialog");
    }

    /**
     * The mode and cancelable flag go into the arguments Bundle so a recreated fragment can read
     * them again; the mode is stored by enum name and parsed back with valueOf in onCreate.
     */
    public static PinDialogFragment newInstance(PinActionType actionType,
                                                boolean cancelable) {
        PinDialogFragment fragment = new PinDialogFragment();
        Bundle args = new Bundle();
        args.putString("key_action_type", actionType.name());
        args.putBoolean("key_cancelable", cancelable);
        fragment.setArguments(args);
        return fragment;
    }

    public final void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public final void setCallback(PatternCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        this.activity = this.getActivity();
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its presenter, callback and handler, across configuration
        // changes; onDestroyView works with this setting.
        this.setRetainInstance(true);
        presenter = new PasscodePresenter(this);

        inAnimation = AnimationUtils.loadAnimation(activity, R.anim.right_in);
        actionType = PinActionType.valueOf(getArguments().getString("key_action_type"));

        lockoutController = FingerprintHelper.create(getFragmentManager(),
                new PinDialogStateListener(this));
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Stops a pending fingerprint start from firing while the fragment is paused.
        handler.removeCallbacks(delayedTask);
    }

    @Override
    public final void onDestroyView() {
        // For a retained instance, clearing the dismiss message keeps the view teardown during a
        // configuration change from dismissing the dialog and ending the fragment.
        if (this.getDialog() != null && this.getRetainInstance()) {
            this.getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set to true as soon as the fingerprint branch is entered, even if no attempt is posted,
        // and then stops the keyboard from opening by itself.
        boolean fingerprintInitialized = false;
        activity = getActivity();
        AppCompatDialog dialog = new AppCompatDialog(activity, ThemeHelper.getSecondaryThemeRes());

        LayoutInflater inflater = activity.getLayoutInflater();
        View mainView = inflater.inflate(R.layout.dialog_pin_layout, null);

        Toolbar toolbar = (Toolbar) mainView.findViewById(R.id.toolbar);
        headerView = (TextView) mainView.findViewById(R.id.head);
        errorView = (TextView) mainView.findViewById(R.id.error_msg);
        passcodeContainer = mainView.findViewById(R.id.passcode_container);

        pinField0 = (TextInputLayout) mainView.findViewById(R.id.pin_0);
        pinField1 = (TextInputLayout) mainView.findViewById(R.id.pin_1);
        pinField2 = (TextInputLayout) mainView.findViewById(R.id.pin_2);
        pinField3 = (TextInputLayout) mainView.findViewById(R.id.pin_3);

        // Each watcher gets the previous, current and next EditText, with null before the first
        // field and after the last, which chains the four digits.
        pinField0.getEditText().addTextChangedListener(
                new PinDigitWatcher(this, null, pinField0.getEditText(), pinField1.getEditText()));
        pinField1.getEditText().addTextChangedListener(new PinDigitWatcher(
                this, pinField0.getEditText(), pinField1.getEditText(), pinField2.getEditText()));
        pinField2.getEditText().addTextChangedListener(new PinDigitWatcher(
                this, pinField1.getEditText(), pinField2.getEditText(), pinField3.getEditText()));
        pinField3.getEditText().addTextChangedListener(
                new PinDigitWatcher(this, pinField2.getEditText(), pinField3.getEditText(), null));

        // No extract UI keeps the full-screen landscape editor from covering the one-digit fields.
        pinField0.getEditText().setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        pinField1.getEditText().setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        pinField2.getEditText().setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        pinField3.getEditText().setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        View forgetView = mainView.findViewById(R.id.forget_security);
        forgetView.setOnClickListener(new PinForgotClickListener(this));
        forgetView.setVisibility(actionType == PinActionType.UNLOCK ? View.VISIBLE : View.GONE);

        toolbar.setNavigationOnClickListener(new PinCancelClickListener(this));

        // Non-cancelable only hides the toolbar and its cancel button, using INVISIBLE so the
        // layout keeps its space; the back key listener is added either way.
        boolean cancelable = getArguments().getBoolean("key_cancelable", true);
        if (!cancelable) {
            toolbar.setVisibility(View.INVISIBLE);
        }

        dialog.setContentView(mainView);
        // setMode comes after every view is bound, because setState, which the presenter reaches
        // through PasscodeHost, writes to those views.
        presenter.setMode(actionType);
        dialog.setOnKeyListener(new PinBackKeyListener(this));

        if (actionType == PinActionType.UNLOCK && AppPreferences.getInstance().isFingerPrintEnable()) {
            // A fingerprint attempt needs enrolled prints and detected hardware; any earlier post
            // is removed first, so at most one attempt waits out the 300 ms.
            if (lockoutController.hasEnrolledFingerprints() &&
                    lockoutController.isHardwareDetected()) {
                handler.removeCallbacks(delayedTask);
                handler.postDelayed(delayedTask, 300);
            }
            fingerprintInitialized = true;
        }

        if (!fingerprintInitialized) {
            ViewUtils.showKeyboardDelayed(pinField0.getEditText(), 100);
        }

        return dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // super runs first; after a success the callback gets onAccepted and then, from the
        // dismiss call, onDismissed.
        super.onDismiss(dialog);
        if (this.callback != null) {
            this.callback.onDismissed();
        }
    }

    @Override
    public final String getPasscode() {
        // Joins the four fields in order and trims: "1","2","3","4" gives "1234", and empty fields
        // drop out, so "1","","3","4" gives "134".
        return (ViewUtils.getInputText(pinField0) +
                ViewUtils.getInputText(pinField1) +
                ViewUtils.getInputText(pinField2) +
                ViewUtils.getInputText(pinField3)).trim();
    }

    @Override
    public final Activity getHostActivity() {
        return activity;
    }

    @Override
    public final void setState(PasscodeState state) {
        // The first switch picks the header text for the state and the second clears fields, shows
        // the error or finishes; success states set no header because the dialog closes.
        switch (state) {
            case set_input:
                headerView.setText(R.string.passcode_first_input);
                break;
            case set_confirm:
                headerView.setText(R.string.passcode_second_input);
                break;
            case set_not_match:
                headerView.setText(R.string.passcode_first_input);
                break;
            case set_success:
                // noop
                break;
            case unlock_input:
                if (TextUtils.isEmpty(headerText)) {
                    headerView.setText(R.string.passcode_input);
                } else {
                    headerView.setText(headerText);
                }
                break;
            case unlock_failed:
                headerView.setText(R.string.passcode_input_wrong);
                break;
            case unlock_success:
                // noop
                break;
            case change_unlock:
                headerView.setText(R.string.passcode_input);
                break;
            case change_unlock_failed:
                headerView.setText(R.string.passcode_input_wrong);
                break;
            case change_input:
                headerView.setText(R.string.passcode_first_input);
                break;
            case change_confirm:
                headerView.setText(R.string.passcode_second_input);
                break;
            case change_not_match:
                headerView.setText(R.string.passcode_first_input);
                break;
            case change_success:
                // noop
                break;
        }
        switch (state) {
            case set_input:
            case unlock_input:
            case change_unlock:
                // Entry states clear the fields without animation and open the keyboard on the
                // first field after 100 ms.
                resetPinFields(false);
                ViewUtils.showKeyboardDelayed(pinField0, 100);
                break;
            case set_confirm:
                // A confirm step slides the cleared fields in to mark the second entry.
                resetPinFields(true);
                break;
            case set_not_match:
                // A mismatch shows the error and restarts entry; the first switch has already put
                // the header back to the first-input prompt.
                errorView.setText(R.string.passcode_twice_different);
                errorView.setVisibility(View.VISIBLE);
                resetPinFields(false);
                break;
            case set_success:
            case unlock_success:
            case change_success:
                // The callback runs first, then the keyboard is hidden and the dialog dismissed,
                // which also leads to onDismissed.
                if (this.callback != null) {
                    this.callback.onAccepted();
                }
                ViewUtils.hideKeyboard(pinField3);
                dismiss();
                break;
            case unlock_failed:
                resetPinFields(false);
                break;
            case change_unlock_failed:
                resetPinFields(false);
                break;
            case change_input:
                // Choosing a new PIN after the old one matched uses the same slide-in as a confirm
                // step.
                resetPinFields(true);
                break;
            case change_confirm:
                resetPinFields(true);
                break;
            case change_not_match:
                errorView.setText(R.string.passcode_twice_different);
                errorView.setVisibility(View.VISIBLE);
                resetPinFields(false);
                break;
        }
    }

    /**
     * Clears all four digits and moves focus to the first; isConfirm only adds the slide-in on the
     * container.
     */
    private void resetPinFields(boolean isConfirm) {
        if (isConfirm) {
            passcodeContainer.startAnimation(inAnimation);
        }

        ViewUtils.setInputText(pinField0, "");
        ViewUtils.setInputText(pinField1, "");
        ViewUtils.setInputText(pinField2, "");
        ViewUtils.setInputText(pinField3, "");
        pinField0.requestFocus();
    }
}
