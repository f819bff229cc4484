/*
 * Shows the fingerprint prompt as a retained dialog and connects its controller to a
 * FingerprintListener. setCryptoObject and setListener are called before show; onCreateDialog
 * builds the view and controller, onResume starts a scan, and onPause stops it and clears the
 * controller's callback. Success, error and cancel results all reach the same listener.
 */
package org.quadarix.gnotes.dialog.fingerprint;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.quadarix.gnotes.R;
import org.quadarix.widget.GNotesDialog;
import org.quadarix.widget.IconTextView;

public final class FingerprintDialogFragment extends DialogFragment {

	/**
	 * Set by setListener; every use checks for null, so results are dropped while it is unset.
	 */
	FingerprintListener listener;

	private FingerprintManagerCompat.CryptoObject cryptoObject;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the crypto object, listener and callback adapter when the
		// activity is recreated.
		setRetainInstance(true);
		setStyle(0, android.R.style.Theme_Material_Light_Dialog);
	}

	private FingerprintDialogController controller;
	/**
	 * Created once per fragment and reattached to the controller in each onResume.
	 */
	private FingerprintResultCallback stateCallback = new FingerprintResultAdapter(this);

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		GNotesDialog builder = new GNotesDialog(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		FingerprintControllerFactory factory = new FingerprintControllerFactory(
				FingerprintManagerCompat.from(inflater.getContext()));
		View v = inflater.inflate(R.layout.fingerprint_dialog_container, null, false);

		IconTextView cancelButton = (IconTextView) v.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new CancelClickListener(this));
		controller = factory.createController((TextView) v.findViewById(R.id.fingerprint_icon),
				(TextView) v.findViewById(R.id.fingerprint_status), stateCallback);
		if (!controller.canAuthenticate()) {
			dismiss();
		}

		builder.setView(v);

		return builder;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (null != this.listener) {
			this.listener.onCancelled();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Listening is tied to onResume/onPause, so scanning only runs while the dialog is
		// visible. onPause released the callback, so it is handed back first.
		controller.callback = stateCallback;
		controller.startListening(cryptoObject);
	}

	public final void setCryptoObject(FingerprintManagerCompat.CryptoObject cryptoObject) {
		this.cryptoObject = cryptoObject;
	}

	public final void setListener(FingerprintListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onPause() {
		super.onPause();
		controller.stopListening();
		controller.release();
	}

	/**
	 * Clears the dismiss message so the retained dialog is not dismissed when its view is destroyed
	 */
	@Override
	public final void onDestroyView() {
		if ((getDialog() != null) && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

}
