/*
 * API 23 backend that generates an AES/CBC/PKCS7 keystore key requiring user authentication,
 * initialises a cipher with it, and shows a FingerprintDialogFragment that carries the cipher as
 * its crypto object. Results come back through DialogCallbackBridge, which reads the callback
 * field when each result arrives. The capability checks catch any exception and report false.
 */
package org.quadarix.gnotes.dialog.fingerprint;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.quadarix.gnotes.GNotesApplication;

/**
 * NewApi lint is suppressed for the whole class because FingerprintManager and the keystore
 * builder classes need API 23; FingerprintHelper only builds this class on 23 or higher.
 */
@SuppressLint(value = "NewApi")
class FingerprintKeyBackend implements FingerprintBackend {

	private static final String TAG = FingerprintKeyBackend.class.getSimpleName();
	private KeyStore keyStore;
	private KeyGenerator keyGenerator;
	private Cipher cipher;
	private FingerprintManager fingerprintManager;
	private FragmentManager fragmentManager;
	/**
	 * Package-visible so DialogCallbackBridge can read it at the moment a result arrives.
	 */
	FingerprintListener callback;

	FingerprintKeyBackend(FragmentManager fragmentManager, FingerprintListener callback) {
		// The platform FingerprintManager serves the capability checks, while the dialog scans
		// through the support-library compat manager.
		fingerprintManager = GNotesApplication.getInstance().getSystemService(
				FingerprintManager.class);

		// Each failure is only logged, leaving that field and any later ones null.
		try {
			keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
					"AndroidKeyStore");
			cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC
					+ "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);

		} catch (KeyStoreException ex) {
			Log.e(TAG, "error int KeyStore", ex);
		} catch (NoSuchAlgorithmException ex) {
			Log.e(TAG, "error int KeyGenerator", ex);
		} catch (NoSuchPaddingException ex) {
			Log.e(TAG, "error int Cipher", ex);
		} catch (NoSuchProviderException ex) {
			Log.e(TAG, "error int mKeyGenerator", ex);
		}
		try {
			// load(null) initialises the AndroidKeyStore, which takes no stream or password.
			keyStore.load(null);
			// A key is generated under the alias my_key every time a backend is built, limited to
			// CBC with PKCS7 padding and usable only after user authentication.
			keyGenerator.init(new KeyGenParameterSpec.Builder("my_key",
					KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
					.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
					.setUserAuthenticationRequired(true)
					.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
			keyGenerator.generateKey();
		} catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException
				| CertificateException | IOException ex) {
			Log.e(TAG, "initFingerprintKey", ex);
		}

		this.fragmentManager = fragmentManager;
		this.callback = callback;
	}

	@Override
	public final boolean hasEnrolledFingerprints() {
		boolean result = false;
		try {
			result = fingerprintManager.hasEnrolledFingerprints();
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		return result;
	}

	@Override
	public final boolean isHardwareDetected() {
		boolean result = false;
		try {
			result = fingerprintManager.isHardwareDetected();
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		return result;
	}

	@Override
	public final boolean authenticate() {
		boolean success = false;
		if (initCipher()) {
			FingerprintDialogFragment fragment = new FingerprintDialogFragment();
			FingerprintManagerCompat.CryptoObject cryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);
			fragment.setCryptoObject(cryptoObject);
			// The bridge forwards results to this backend's callback and closes the dialog on
			// failure.
			fragment.setListener(new DialogCallbackBridge(this, fragment));
			try {
				fragment.show(fragmentManager, "fingerpint_dialog_fragemnt");
			}  catch(Exception e){
			}
			success = true;
		}
		return success;
	}

	@SuppressLint("NewApi")
	private boolean initCipher() {
		boolean result = false;
		try {
			keyStore.load(null);
			SecretKey key = (SecretKey) keyStore.getKey("my_key", null);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			result = true;
		} catch (KeyPermanentlyInvalidatedException ex) {
		} catch (KeyStoreException | CertificateException | UnrecoverableKeyException
				| IOException | NoSuchAlgorithmException | InvalidKeyException ex) {
			throw new RuntimeException("Failed to init Cipher", ex);
		}
		return result;
	}

}
